package com.ixdetro.picasso.view;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments (ads, guide).
 */
public class BaseDialogFragment extends DialogFragment {

}
