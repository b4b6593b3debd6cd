package com.ixdetro.picasso.dialog;

/**
 * The three buttons of a GeneralDialog.
 */
enum ButtonType {
	PositiveButton, NegativeButton, NeutralButton
}
