/*
 * Scans the device cameras in the order CameraManager lists them and reports the first one whose
 * capabilities include depth output, all inside the constructor.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;

/*
* Localiza a câmera de profundidade e a informa ao aplicativo
* */
public class TecToyDepthCam {
    public TecToyDepthCam(Context ctx, TecToyCameraProfundidadeCallback callback) throws CameraAccessException {
        CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        for (String id : manager.getCameraIdList()) {
            // A camera can report no capability list, so null is skipped instead of iterated.
            int[] recursos = manager.getCameraCharacteristics(id).get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (recursos == null)
                continue;
            for (int recurso : recursos) {
                if (recurso == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                    callback.retornarCamera(id);
                    return;
                }
            }
        }
        // Reached only when no camera qualifies, and then the callback is never called.
        throw new IllegalStateException("Câmera de profundidade não encontrada");
    }
}
