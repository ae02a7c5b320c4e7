/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.emoticon): the emoji tab of the emoticon board.
 */
package io.rong.imkit.emoticon;

public class EmojiTab implements IEmoticonTab {
}
