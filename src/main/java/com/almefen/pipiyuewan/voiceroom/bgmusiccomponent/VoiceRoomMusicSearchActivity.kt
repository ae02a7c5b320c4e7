package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import com.almefen.pipiyuewan.activity.UmengBaseActivity

/**
 * @Description    音乐库搜索页面
 */
class VoiceRoomMusicSearchActivity : UmengBaseActivity()
