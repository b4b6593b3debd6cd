package com.ixdetro.picasso.view.user;

/**
 * The login screen as favourites, comments and the web pages open it. It is LoginActivity under the name those
 * callers use: its inherited launch methods open LoginActivity, and LoginUtil counts both as a login screen.
 */
public class UserLoginActivity extends LoginActivity {
}
