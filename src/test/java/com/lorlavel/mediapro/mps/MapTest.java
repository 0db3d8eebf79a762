/*
 * Robolectric tests of the running map. Each test launches the app through AppHost and draws one
 * frame so that labels have their visibility and distance, then drives frames, touches and the
 * activity lifecycle by hand. The tests cover the order of draws and shader programs and tapping
 * labels to open menus. They also cover gestures that must not count as taps, picking between
 * overlapping labels and culling labels behind the camera. The rest cover one- and two-finger
 * camera moves, hiding labels and rebuilding textures after a pause.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class MapTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AppController app;
    private Renderer renderer;
    private GLSurfaceView view;

    @Before
    public void launch() {
        controller = AppHost.launch();
        activity = controller.get();
        app = (AppController) activity.getApplication();
        renderer = AppHost.renderer(activity);
        view = AppHost.surfaceView(activity);
        // Without this frame no label is visible, and taps would find nothing.
        AppHost.drawFrame(activity);
    }

    private OpenGLMPSButton label(int i) {
        return app.openGLButtonsArray.get(i);
    }

    @Test
    public void frameDrawsEveryLayerThroughItsShaderATreePerPositionAndTheLabels() {
        // Cleared so that only this frame's draws are checked.
        RecordingGLES20.draws.clear();
        AppHost.drawFrame(activity);

        List<Integer> programs = new ArrayList<Integer>();
        for (int[] draw : RecordingGLES20.draws)
            programs.add(draw[0]);
        // The map scene's six layers in order, then eight draws with the tree program for the
        // trees and the labels.
        List<Integer> expected = new ArrayList<Integer>(List.of(app.simpleShaderHandle, app.waterShaderHandle,
                app.skyShaderHandle, app.diffuseSpecularShaderHandle, app.diffuseDirtShaderHandle, app.simpleShaderHandle));
        for (int i = 0; i < 5 + 3; i++)
            expected.add(app.treeShaderHandle);
        assertEquals(expected, programs);
        assertEquals(6, RecordingGLES20.draws.get(0)[1]);
        assertTrue(app.simpleShaderHandle > 0 && app.waterShaderHandle != app.simpleShaderHandle);
        // The layer whose diffuse texture is missing falls back to white.png.
        assertNotNull(app.texturesHashMap.get("white.png"));
        assertTrue(app.cubeTexID != 0);
        // The reflection shader reads the eye position.
        CameraHolder camera = app.cameraHolder;
        assertArrayEquals(new float[] {camera.eyeX, camera.eyeY, camera.eyeZ, 0}, RecordingGLES20.uniform4f, 0f);
    }

    @Test
    public void labelTapPressesItThenFliesToItsMenuAndOpensIt() {
        // A tap is a down and an up at the label's screen point; the down only marks the label
        // pressed.
        float[] point = Touch.labelPoint(renderer, label(1));
        Touch.send(view, MotionEvent.ACTION_DOWN, point[0], point[1]);
        assertTrue(label(1).isPressed);
        Touch.send(view, MotionEvent.ACTION_UP, point[0], point[1]);
        // 2500 ms of UI time outlasts the 2000 ms camera flight, so the camera has reached the
        // option's location.
        AppHost.idleFor(2500);

        assertFalse(label(1).isPressed);
        assertEquals(List.of("0", "0", "0"), app.appMenuStack);
        assertEquals(1, app.navController.viewsHolder.size());
        assertEquals("Offices", ((TextView) app.navController.viewsHolder.get(0).findViewById(R.id.textView)).getText().toString());
        // These are the flight's end values: the location's x and y, and its degrees turned into
        // radians plus PI.
        assertEquals(190f, app.cameraHolder.eyeX, 0.01f);
        assertEquals(70f, app.cameraHolder.eyeY, 0.01f);
        assertEquals((float) (Math.toRadians(30) + Math.PI), app.cameraHolder.camAngle, 0.001f);
    }

    @Test
    public void tapOnEmptyGroundDragAndSecondFingerPressNothing() {
        // A tap in the corner hits no label, so no menu opens.
        Touch.tap(view, new float[] {2, 2});
        assertTrue(app.appMenuStack.isEmpty());

        float[] point = Touch.labelPoint(renderer, label(0));
        Touch.send(view, MotionEvent.ACTION_DOWN, point[0], point[1]);
        // A one-pixel move already cancels the press, and the up that follows opens nothing.
        Touch.send(view, MotionEvent.ACTION_MOVE, point[0] + 1, point[1]);
        assertFalse(label(0).isPressed);
        Touch.send(view, MotionEvent.ACTION_UP, point[0] + 1, point[1]);
        assertTrue(app.appMenuStack.isEmpty());

        // Redrawn before the next press so that visibility and distances are current.
        AppHost.drawFrame(activity);
        point = Touch.labelPoint(renderer, label(0));
        Touch.send(view, MotionEvent.ACTION_DOWN, point[0], point[1]);
        assertTrue(label(0).isPressed);
        // A second finger going down cancels the first finger's press.
        Touch.twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), point[0], point[1], 10, 10);
        assertFalse(label(0).isPressed);
        assertTrue(app.appMenuStack.isEmpty());
    }

    @Test
    public void nearestOfTwoOverlappingLabelsIsHit() {
        CameraHolder camera = app.cameraHolder;
        // Label 0 moved halfway towards the eye lies on the same line of sight as label 1.
        label(0).position.x = (label(1).position.x + camera.eyeX) / 2;
        label(0).position.y = (label(1).position.y + camera.eyeY) / 2;
        label(0).position.z = (label(1).position.z + camera.eyeZ) / 2;
        // The frame updates label 0's stored distance, which the picker compares.
        AppHost.drawFrame(activity);

        float[] point = Touch.labelPoint(renderer, label(1));
        assertTrue(label(1).actionTouch(point[0], point[1], renderer));
        // Both labels are hit; labelActionTouch returns label 0 because its distance is smaller.
        assertEquals(0, renderer.labelActionTouch(point[0], point[1]));
    }

    @Test
    public void labelsBehindTheCameraAreNotVisible() {
        // Turning by PI reverses the heading, which puts both labels behind the eye.
        app.cameraHolder.camAngle += (float) Math.PI;
        AppHost.drawFrame(activity);
        assertFalse(label(0).isVisible);
        assertFalse(label(1).isVisible);
    }

    @Test
    public void oneFingerDragPansAlongTheHeading() {
        CameraHolder camera = app.cameraHolder;
        float eyeX = camera.eyeX, eyeZ = camera.eyeZ, eyeY = camera.eyeY;
        // A two-finger gesture that a parent cancelled leaves no second finger behind.
        Touch.send(view, MotionEvent.ACTION_DOWN, 2, 2);
        Touch.twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 2, 50, 50);
        Touch.twoFingers(view, MotionEvent.ACTION_CANCEL, 2, 2, 50, 50);
        // A fresh single-finger drag of 100 px down the screen.
        Touch.send(view, MotionEvent.ACTION_DOWN, 2, 2);
        Touch.send(view, MotionEvent.ACTION_MOVE, 2, 102);
        Touch.send(view, MotionEvent.ACTION_UP, 2, 102);

        // The expected pan is 100 px × 2.0 × 0.07, scaled by eye height over 30; at eyeY 30 that
        // is 14 units along the heading, while eyeY stays the same.
        float step = 100 * 2.0f * 0.07f * eyeY / 30.0f;
        assertEquals(eyeX + renderer.camView.x * step, camera.eyeX, 0.01f);
        assertEquals(eyeZ + renderer.camView.z * step, camera.eyeZ, 0.01f);
        assertEquals(eyeY, camera.eyeY, 0f);
    }

    @Test
    public void twoFingersTurnAroundAPointAheadAndZoomWithinBounds() {
        CameraHolder camera = app.cameraHolder;
        float angle = camera.camAngle;
        // The pivot is the ground point eyeY ahead along the heading, which the turn must keep in
        // place to within 0.5.
        float aheadX = camera.eyeX + renderer.camView.x * camera.eyeY, aheadZ = camera.eyeZ + renderer.camView.z * camera.eyeY;
        Touch.send(view, MotionEvent.ACTION_DOWN, 100, 100);
        Touch.twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // Moving the second finger 10 px down changes the line between the fingers, which turns
        // the camera.
        Touch.twoFingers(view, MotionEvent.ACTION_MOVE, 100, 100, 200, 110);
        assertTrue(camera.camAngle != angle);
        // A frame refreshes camView for the new angle before the pivot is checked.
        AppHost.drawFrame(activity);
        assertEquals(aheadX, camera.eyeX + renderer.camView.x * camera.eyeY, 0.5f);
        assertEquals(aheadZ, camera.eyeZ + renderer.camView.z * camera.eyeY, 0.5f);

        // Spreading the fingers far apart lowers the eye to its floor of 30; pinching them to 1 px
        // apart raises it to its ceiling of 200.
        Touch.twoFingers(view, MotionEvent.ACTION_MOVE, 100, 100, 2000, 100);
        assertEquals(30f, camera.eyeY, 0f);
        Touch.twoFingers(view, MotionEvent.ACTION_MOVE, 100, 100, 101, 100);
        assertEquals(200f, camera.eyeY, 0f);
    }

    @Test
    public void labelsButtonHidesTheLabelsAndATapWhereOneWasDoesNothing() {
        Button labelsButton = (Button) activity.findViewById(R.id.labelsButton);
        float[] point = Touch.labelPoint(renderer, label(0));
        // Hiding takes effect on the next frame, which clears isVisible.
        labelsButton.performClick();
        AppHost.drawFrame(activity);

        assertEquals("Show labels", labelsButton.getText().toString());
        assertFalse(label(0).isVisible);
        // A tap on the spot where label 0 was drawn opens nothing.
        Touch.tap(view, point);
        assertTrue(app.appMenuStack.isEmpty());

        labelsButton.performClick();
        AppHost.drawFrame(activity);
        assertEquals("Hide labels", labelsButton.getText().toString());
        assertTrue(label(0).isVisible);
    }

    @Test
    public void pauseLetsTheTexturesGoAndTheNextFrameBuildsThemAgain() {
        // Pausing releases the GL resources: the texture map is emptied, the label's texture is
        // set to null and the cube texture id goes to 0.
        controller.pause();
        assertTrue(app.texturesHashMap.isEmpty());
        assertNull(label(0).defaultTexture);
        assertEquals(0, app.cubeTexID);

        // After resume, one frame has the textures rebuilt.
        controller.resume();
        AppHost.drawFrame(activity);
        assertNotNull(label(0).defaultTexture);
        assertNotNull(app.texturesHashMap.get("grass.png"));
        assertTrue(app.cubeTexID != 0);
    }
}
