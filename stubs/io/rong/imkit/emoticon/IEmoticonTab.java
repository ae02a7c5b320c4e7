/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.emoticon): a tab of the input bar's emoticon
 * board, as listed by an extension module.
 */
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
