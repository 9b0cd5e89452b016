/*
 * Shows a CameraX preview with a capture button and a front/back switch, and passes each saved
 * photo to CropImageUtil along with the aspect ratio from the fragment arguments. onCreateView
 * stores the context and builds the pinch detector. onViewCreated then finds the views, picks the
 * back lens, starts binding and installs the touch and button listeners, so these steps depend on
 * that order. startCamera binds the preview, capture and analysis use cases and sets camera and
 * cameraInfo, which the focus and zoom handlers read. A tap on the preview focuses there, two taps
 * within MAX_DURATION toggle zoom, and pinching scales the zoom ratio.
 */
package de.pelrivo.webapp.library.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.utils.CropImageUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraFragment extends Fragment implements ScaleGestureDetector.OnScaleGestureListener {
    private final static String TAG = Fragment.class.getSimpleName();
    /**
     * Longest gap in milliseconds between two taps that still counts as a double tap.
     */
    public static final int MAX_DURATION = 500;
    /**
     * Shared by getInstance, so every call hands back this same fragment object.
     */
    private static CameraFragment instance = null;
    private PreviewView previewView;
    private ImageView takePhoto;
    private ImageView switchCamera;

    private ImageCapture imageCapture;
    private ProcessCameraProvider cameraProvider;
    private CameraSelector cameraSelector;
    private Camera camera;
    private ImageAnalysis imageAnalysis;
    private Context context;
    /**
     * Starts on the back lens, and the switch button flips it each time it is pressed.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private Preview preview;

    private ScaleGestureDetector scaleGestureDetector;

    /**
     * startTime and clickCount carry the double-tap state from one ACTION_UP to the next; after
     * each second tap clickCount falls back to 0 or 1.
     */
    long startTime;
    int clickCount = 0;
    /**
     * Set together with camera once a binding succeeds, and null until the first provider callback
     * has run, which onScale checks for.
     */
    private CameraInfo cameraInfo;
    /**
     * Read from the arguments in onViewCreated and handed to the cropper; it stays null if no
     * arguments were set.
     */
    private String aspectRatio;

    private void enableButtonClick() {

        takePhoto.setOnClickListener(v -> takeImage());

        // Each press flips lensFacing between front and back, rebuilds the selector to match, and
        // then rebinds everything through startCamera.
        switchCamera.setOnClickListener(v -> {
            if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
                cameraSelector =
                        new CameraSelector.Builder()
                                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                                .build();
            } else {
                lensFacing = CameraSelector.LENS_FACING_BACK;
                cameraSelector =
                        new CameraSelector.Builder()
                                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                                .build();
            }
            // startCamera calls unbindAll before binding, so the previous lens's use cases are
            // released and not bound alongside the new ones.
            startCamera();
        });

    }

    /**
     * Reuses the one static fragment and replaces its arguments on every call, and the new aspect
     * ratio is read the next time onViewCreated runs.
     */
    public static CameraFragment getInstance(String aspectRatio) {
        if (null == instance) {
            instance = new CameraFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("aspectRatio", aspectRatio);
        instance.setArguments(bundle);
        return instance;
    }

    //enables zoom using double click
    private void setCameraDoubleTapZoom(AtomicBoolean zoomRatioBool){
        // With taps at 0 ms and 300 ms, the first sets startTime to 0 and the second measures 300,
        // which is at most 500, so zoom toggles. With taps at 0 and 700 ms, the second tap becomes
        // a new first tap starting at 700.
        clickCount++;
        if (clickCount == 1) {
            startTime = System.currentTimeMillis();
        }
        else if (clickCount == 2) {
            long duration = System.currentTimeMillis() - startTime;
            if (duration <= MAX_DURATION) {
                if(cameraInfo.getZoomState().getValue() != null){
                    if(!zoomRatioBool.get()){
                        // Zooms to half the maximum, so a maximum of 8.0 gives 4.0, and the flag
                        // records that the next double tap should return to 1.0.
                        camera.getCameraControl().setZoomRatio(cameraInfo.getZoomState().getValue().getMaxZoomRatio() / 2);
                        zoomRatioBool.set(true);
                    }
                    else{
                        camera.getCameraControl().setZoomRatio(1.0f);
                        zoomRatioBool.set(false);
                    }
                }
                // The counter resets even when the zoom state is null, so it never stays at 2.
                clickCount = 0;
            } else {
                clickCount = 1;
                startTime = System.currentTimeMillis();
            }

        }
    }

    //enables focus and zoom using touchEvent on previewView
    @SuppressLint("ClickableViewAccessibility")
    private void setFocusEnable() {
        // Created once here and captured by the listener, so the zoom on/off state lasts across
        // touches; pinch zoom does not change it.
        AtomicBoolean zoomRatioBool = new AtomicBoolean(false);
        previewView.setOnTouchListener((v, event) -> {
            // Every event reaches the pinch detector first, so pinching works even though only
            // DOWN and UP are handled below.
            scaleGestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Consuming DOWN keeps the later events of the gesture, including UP, coming to
                // this listener.
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Converts the touch position in view pixels into a metering point scaled to the
                // preview size, and requests autofocus only.
                MeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight());
                MeteringPoint point = factory.createPoint(event.getX(), event.getY());
                FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).build();
                // Until the first binding finishes, taps are consumed but trigger neither focus
                // nor double-tap counting.
                if (camera == null) {
                    return true;
                }
                camera.getCameraControl().startFocusAndMetering(action);
                setCameraDoubleTapZoom(zoomRatioBool);
                return true;
            } else {
                // Moves and other actions are left unconsumed.
                return false;
            }
        });
    }


    
    private void startCamera() {

    	// The provider arrives asynchronously, and the listener runs on the main thread, where the
    	// binding and the view access happen.
    	final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        cameraProviderFuture.addListener(() -> {
            try{
                // New use cases are built on every call, including every lens switch, and
                // unbindAll below drops the old ones.
                imageCapture = new ImageCapture
                                .Builder()
                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                                .build();

                imageAnalysis = new ImageAnalysis.Builder()
                        .build();

                cameraProvider = cameraProviderFuture.get();
                preview = new Preview.Builder().build();
                cameraProvider.unbindAll();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // Bound to this fragment's lifecycle, so CameraX opens and closes the camera with
                // it. Any failure is caught below and leaves camera and cameraInfo at their
                // previous values.
                camera = cameraProvider.bindToLifecycle(this,
                        cameraSelector, preview, imageCapture, imageAnalysis);
                cameraInfo = camera.getCameraInfo();

            } catch(Exception e){
                e.printStackTrace();
            }
           
        }, ContextCompat.getMainExecutor(context));

    }

    private void takeImage() {
        // Taps that arrive before the first provider callback are ignored.
        if (imageCapture == null) {
            return;
        }
        // Saved in the app-specific external pictures folder, and the millisecond timestamp keeps
        // file names apart between captures.
        final File photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "_copy.jpg");

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions
                .Builder(photoFile)
                .build();

        imageCapture.takePicture(
                outputFileOptions,
                ContextCompat.getMainExecutor(context),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        Uri selImg=Uri.fromFile(photoFile);
                        // The saved file's Uri goes to the cropper together with the hosting
                        // activity and the aspect ratio.
                        CropImageUtil.cropImageForCamera(selImg, getActivity(), aspectRatio);

                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        // A failed capture is only logged.
                        Log.d(TAG, exception.toString());
                    }
                }
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept here because startCamera and takeImage need it later, and the detector must exist
        // before setFocusEnable runs in onViewCreated.
        context = getContext();
        scaleGestureDetector = new ScaleGestureDetector(context,this);
        return inflater.inflate(R.layout.camera_fragment, container, false);
    }


    @Override
    public boolean onScale(@NonNull ScaleGestureDetector detector) {
        if(cameraInfo != null && cameraInfo.getZoomState().getValue() != null) {
            // Multiplies the current ratio by this step's scale factor, so 2.0 times 1.1 gives
            // 2.2.
            float zoomRatio = cameraInfo.getZoomState().getValue().getZoomRatio();
            float scaleFactor = detector.getScaleFactor();
            camera.getCameraControl().setZoomRatio(zoomRatio * scaleFactor);
            return true;
        }
        else return false;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.viewFinder);
        takePhoto = view.findViewById(R.id.camera_capture_button);
        switchCamera = view.findViewById(R.id.camera_switch_button);

        Bundle bundle = getArguments();
        if (bundle != null) {
            aspectRatio = bundle.getString("aspectRatio");
        }
        // Every newly created view starts with a back-lens selector.
        cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();


        // Binding finishes asynchronously after the listeners below are installed, which is why
        // the touch handlers check camera for null.
        startCamera();
        setFocusEnable();
        enableButtonClick();
    }

    @Override
    public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
        // Returning true lets the detector go on delivering onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
        
    }
}
