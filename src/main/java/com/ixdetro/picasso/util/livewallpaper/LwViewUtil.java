/*
 * Inflates the lw_prompt layout into a prompt view showing the launcher icon and a message built
 * from prompt_text with the app name filled in.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ij.tuwwu.R;

public class LwViewUtil {

    /**
     * 创建弹窗View
     */
    public static View createPromptView(Context context) {
        View layout = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lw_prompt, null);
        Resources resources = context.getResources();
        // A failure while setting the icon is printed, and the view is still returned without the
        // icon.
        try {
            ImageView img = (ImageView) layout.findViewById(R.id.prompt_image);
            img.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_launcher));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        TextView text = (TextView) layout.findViewById(R.id.prompt_text);
        // String.format fills the placeholders of the prompt_text string with the app_name string.
        String promptText = String.format(resources.getString(R.string.prompt_text), resources.getString(R.string.app_name).toString());
        text.setText(promptText);
        return layout;
    }

}
