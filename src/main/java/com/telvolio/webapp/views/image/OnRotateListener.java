/*
 * Callback carrying a rotation value together with the coordinates px and py.
 */
package com.telvolio.webapp.views.image;

interface OnRotateListener {
    /**
     * 旋转回调
     */
    void onRotate(float rotation, float px, float py);
}
