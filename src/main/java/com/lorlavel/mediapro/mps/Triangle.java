package com.lorlavel.mediapro.mps;

/**
 * Vertex arrays are held by reference, not copied.
 */
public class Triangle {
	private static final float SMALL_NUM   = 0.00000001f; // anything that avoids division overflow
	public float[] V0;
	public float[] V1;
	public float[] V2;

	
	public Triangle(float[] V0, float[] V1, float[] V2){
		this.V0 = V0;
		this.V1 = V1;
		this.V2 = V2;
	}
	
	// intersectRayAndTriangle(): find the 3D intersection of a ray with a 3D triangle
	//    Input:  a ray R, and a triangle T
	//    Output: *I = intersection point (when it exists)
	//    Return: -1 = triangle is degenerate (a segment or point)
	//             0 = disjoint (no intersection)
	//             1 = intersect in unique point I1
	//             2 = are in the same plane
	public static int intersectRayAndTriangle(Ray R, Triangle T, float[] I )
	{
	    float[]    u, v, n;              // triangle vectors
	    float[]    dir, w0, w;           // ray vectors
	    float     r, a, b;              // params to calc ray-plane intersect

	    // get triangle edge vectors and plane normal
	    u = Vector.minus(T.V1, T.V0);
	    v = Vector.minus(T.V2, T.V0);
	    n = Vector.crossProduct(u, v);             // cross product
	    if (n[0] == 0 && n[1] == 0 && n[2] == 0)            // triangle is degenerate (-0 counts as 0)
	        return -1;                 // do not deal with this case

	    // The ray starts at farCoords and points toward nearCoords, so r >= 0 keeps only hits on
	    // the near side of the far point.
	    dir = Vector.minus(R.nearCoords, R.farCoords);
	    w0 = Vector.minus(R.farCoords, T.V0);
	    a = -Vector.dot(n,w0);
	    b = Vector.dot(n,dir);
	    // The test against 0 is exact, so a ray only nearly in the plane returns 0, not 2.
	    if (Math.abs(b) < SMALL_NUM) {     // ray is  parallel to triangle plane
	        if (a == 0)                 // ray lies in triangle plane
	            return 2;
	        else return 0;              // ray disjoint from plane
	    }

	    // get intersect point of ray with triangle plane
	    r = a / b;
	    if (r < 0.0)                    // ray goes away from triangle
	        return 0;                   // => no intersect

	    float[] tempI = (Vector.addition(R.farCoords, Vector.scalarProduct(r, dir)));           // intersect point of ray and plane
	    I[0] = tempI[0];
	    I[1] = tempI[1];
	    I[2] = tempI[2];

	    // is I inside T?
	    float    uu, uv, vv, wu, wv, D;
	    uu = Vector.dot(u,u);
	    uv = Vector.dot(u,v);
	    vv = Vector.dot(v,v);
	    w = Vector.minus(I, T.V0);
	    wu = Vector.dot(w,u);
	    wv = Vector.dot(w,v);
	    // s and t are the barycentric coordinates along u and v. I = V0 + 0.25u + 0.25v gives s =
	    // t = 0.25, which is inside.
	    D = uv * uv - uu * vv;

	    // get and test parametric coords
	    float s, t;
	    s = (uv * wv - vv * wu) / D;
	    if (s < 0.0 || s > 1.0)         // I is outside T
	        return 0;
	    t = (uv * wu - uu * wv) / D;
	    if (t < 0.0 || (s + t) > 1.0)  // I is outside T
	        return 0;

	    return 1; // I is in T
	}

}
