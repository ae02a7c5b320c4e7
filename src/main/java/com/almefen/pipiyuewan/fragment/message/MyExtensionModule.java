/*
 * Extends the default extension module so its emoticon tab list gets one extra EmojiTab appended
 * after the default tabs, reusing the same instance on each call.
 */
package com.almefen.pipiyuewan.fragment.message;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.emoticon.EmojiTab;
import io.rong.imkit.emoticon.IEmoticonTab;

import java.util.List;

public class MyExtensionModule extends DefaultExtensionModule {
    private EmojiTab myEmoticon = new EmojiTab();

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        List<IEmoticonTab> list = super.getEmoticonTabs();
        list.add(myEmoticon);
        return list;
    }
}
