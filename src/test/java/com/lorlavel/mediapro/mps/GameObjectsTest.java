/*
 * Unit tests for the scene objects, the pick-ray helper, the random walk's map margins and the
 * label's ray and eye-space math. They run under Robolectric with GLES20 calls recorded. Each test
 * gets a fresh Renderer on a 320x480 surface with the shader programs built. Each recorded draw is
 * read as a program handle and a count.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class GameObjectsTest {

    private AppController app;
    private Renderer renderer;

    @Before
    public void surface() {
        app = (AppController) RuntimeEnvironment.getApplication();
        renderer = new Renderer(app);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 480);
        // Cleared so that only draws made by the test itself are counted.
        RecordingGLES20.draws.clear();
    }

    private GameObject tree() {
        // Each call loads the tree scene anew and wraps its first object.
        OpenGLMPSScene trees = new OpenGLMPSScene("gl_copac.fii", app, true);
        return new GameObject(trees.sceneObjects.get(0));
    }

    @Test
    public void gameObjectSceneDrawsEachObjectThroughTheRenderer() {
        GameObjectScene scene = new GameObjectScene();
        scene.addGameObject(tree());
        scene.addGameObject(tree());
        scene.draw(renderer);

        assertEquals(2, RecordingGLES20.draws.size());
        // Two game objects give two draws; the first uses the tree program with a count of 12.
        assertArrayEquals(new int[] {app.treeShaderHandle, 12}, RecordingGLES20.draws.get(0));
    }

    @Test
    public void triangleForTestDrawsThePickRay() {
        float[] model = new float[16];
        android.opengl.Matrix.setIdentityM(model, 0);
        new TriangleForTest(app).draw(renderer, model, new float[] {0, 0, 0}, new float[] {5, 5, 5});
        assertArrayEquals(new int[] {app.treeShaderHandle, 3}, RecordingGLES20.draws.get(0));
    }

    @Test
    public void randomWalkKeepsObjectsInsideTheMargins() throws InterruptedException {
        ObjectAnimator animator = new ObjectAnimator();
        GameObject walker = tree();
        // The walker starts at 4.97 on both x and z, and after each of 5000 steps it must still be
        // inside the map.
        walker.classicObject.positionX = 4.97f;
        walker.classicObject.positionZ = 4.97f;
        animator.addGameObject(walker);
        for (int i = 0; i < 5000; i++) {
            animator.randomWalk();
            assertFalse(animator.testOutsideMap(walker));
        }

        // An object well outside is walked back in.
        walker.classicObject.positionX = 8f;
        // Run on a daemon thread with a 10 s join, so a walk that never returns fails the assert
        // instead of hanging the run.
        Thread walk = new Thread(animator::randomWalk);
        walk.setDaemon(true);
        walk.start();
        walk.join(10000);
        assertFalse(walk.isAlive());
        assertFalse(animator.testOutsideMap(walker));
    }

    @Test
    public void buttonRayTestHitsOnlyAPlaneAhead() {
        OpenGLMPSButton button = new OpenGLMPSButton(app, "Label");
        // The four cases: a ray pointing at the triangle's plane hits; the same ray reversed
        // misses; a ray parallel to the plane misses; a triangle of three collinear points is not
        // hit.
        assertTrue(button.rayIntersectTriangle(0, 0, 5, 0, 0, -1, 0, 0, 0, 1, 0, 0, 0, 1, 0));
        assertFalse(button.rayIntersectTriangle(0, 0, 5, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0));
        assertFalse(button.rayIntersectTriangle(0, 0, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0));
        assertFalse(button.rayIntersectTriangle(0, 0, 5, 0, 0, -1, 0, 0, 0, 1, 1, 1, 2, 2, 2));
    }

    @Test
    public void transformPointPutsTheLabelCentreInEyeSpace() {
        OpenGLMPSButton button = new OpenGLMPSButton(app, "Label");
        CameraHolder camera = app.cameraHolder;
        // The label is 10 units down -z from the eye and the look point one unit down -z, so eye
        // space is world space shifted by the eye and the label centre lands at (0, 0, -10).
        button.position = new Vertex3D(camera.eyeX, camera.eyeY, camera.eyeZ - 10);
        camera.lookX = camera.eyeX;
        camera.lookY = camera.eyeY;
        camera.lookZ = camera.eyeZ - 1;
        assertArrayEquals(new float[] {0, 0, -10}, button.transformPoint(new float[] {0, 0, 0}, null), 1e-3f);
    }
}
