/*
 * Checks Triangle.intersectRayAndTriangle on a right triangle in the z = 0 plane with legs of 4
 * along x and y, using vertical rays; it expects 1 for a hit, 0 for a miss and -1 for a degenerate
 * triangle.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TriangleTest {

    private final Triangle triangle = new Triangle(new float[] {0, 0, 0}, new float[] {4, 0, 0}, new float[] {0, 4, 0});

    /**
     * The ray runs from z = 10 down to z = -10, so it crosses the plane at (x, y, 0).
     */
    private static Ray ray(float x, float y) {
        Ray ray = new Ray();
        ray.farCoords = new float[] {x, y, -10};
        ray.nearCoords = new float[] {x, y, 10};
        return ray;
    }

    @Test
    public void rayThroughTheTriangleHitsItAtTheIntersection() {
        float[] hit = new float[3];
        assertEquals(1, Triangle.intersectRayAndTriangle(ray(1, 1), triangle, hit));
        assertArrayEquals(new float[] {1, 1, 0}, hit, 1e-5f);
    }

    @Test
    public void rayBesideTheTriangleMissesIt() {
        // Here x + y = 6, past the hypotenuse x + y = 4.
        assertEquals(0, Triangle.intersectRayAndTriangle(ray(3, 3), triangle, new float[3]));
    }

    @Test
    public void degenerateTriangleIsRejected() {
        // All three points lie on one line.
        Triangle segment = new Triangle(new float[] {0, 0, 0}, new float[] {1, 1, 1}, new float[] {2, 2, 2});
        assertEquals(-1, Triangle.intersectRayAndTriangle(ray(1, 1), segment, new float[3]));
    }
}
