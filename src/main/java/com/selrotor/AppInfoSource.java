/*
 * Reports a source's settings, its label and whether it is active.
 */
package com.selrotor;

interface AppInfoSource {
    SettingsMap getSettings();
    String getLabel();
    boolean isActive();
}
