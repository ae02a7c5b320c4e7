/*
 * Eagerly created singleton holding version-check state in public mutable fields, with no locking
 * or persistence.
 */
package com.almefen.pipiyuewan.app;

public class SystemInfoManager {
    private static final SystemInfoManager instance = new SystemInfoManager();

    public static SystemInfoManager getInstance() {
        return instance;
    }

    public boolean checked;//是否检测过版本;
    public String newVersion;//新的版本号
    public String url;//最新更新的网址；
}
