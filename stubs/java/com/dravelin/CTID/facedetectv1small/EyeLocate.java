// Stand-in for the native face SDK's eye locator (EyeLocate, a .so no registry serves): only its
// point type, which the liveness capture declares.
package com.dravelin.CTID.facedetectv1small;

public class EyeLocate {
    public static class THIDEyePointF {
    }
}
