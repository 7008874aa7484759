package com.fenrotix.mitigation.camera;

/** The Camera2 in-app camera started by PictureListsActivity.startCamera2. */
public class CustomCameraV2 extends CustomCameraActivity2 {
}
