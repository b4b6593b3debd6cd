package com.selrotor;

final class AccessibilityEventInfo {
    private int eventType;
    private CharSequence packageName;
    private CharSequence className;

    final CharSequence getPackageName() {
        return this.packageName;
    }

    final void setPackageName(CharSequence cs) {
        this.packageName = cs;
    }

    final void setClassName(CharSequence cs) {
        this.className = cs;
    }

    final void setEventType(int i) {
        this.eventType = i;
    }
}
