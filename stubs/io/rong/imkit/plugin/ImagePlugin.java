/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.plugin): the input-bar plugin for sending
 * pictures, which the default extension module offers.
 */
package io.rong.imkit.plugin;

public class ImagePlugin implements IPluginModule {
}
