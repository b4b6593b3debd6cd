// Stand-in for the Umeng push SDK's message entity (com.umeng.message.entity): the fields this app reads.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();
    public boolean play_sound;
    public boolean play_vibrate;
}
