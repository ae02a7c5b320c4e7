/*
 * Carries one store item as public mutable fields with no validation. toString prints each field
 * except id, which is declared after toString and is left out of its output.
 */
package com.almefen.pipiyuewan.bean;

public class AppStoreItemInfo
{
    public int groupId;
    public String name;
    public int type;
    public int price;
    public int days;
    public String link;
    public String img;

    @Override
    public String toString()
    {
        return "AppStoreItemInfo{" +
            "groupId=" + groupId +
            ", name='" + name + '\'' +
            ", type=" + type +
            ", price=" + price +
            ", days=" + days +
            ", link='" + link + '\'' +
            ", img='" + img + '\'' +
            '}';
    }
    public int id;
}
