package com.alsania.ui.view;

import android.content.Intent;

/**
 * A chat panel shown inside the live room. The room hands it the activity results and permission
 * answers it asked for.
 */
public interface ChatActionListener extends ChatMenuHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
