/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.plugin): a plugin of a conversation's input
 * bar, as listed by an extension module.
 */
package io.rong.imkit.plugin;

public interface IPluginModule {
}
