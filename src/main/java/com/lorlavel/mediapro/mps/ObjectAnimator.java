package com.lorlavel.mediapro.mps;

import java.util.ArrayList;

/**
 * Walks each object's classicObject in X/Z by small steps, keeping it inside the margins.
 */
public class ObjectAnimator {
	public ArrayList<GameObject> objectsCollection;
	public float dX;

	public float dZ;

	/**
	 * Allowed area is open: X in (-5, 5), Z in (-10, 5).
	 */
	public float marginX1 = -5;
	public float marginZ1 = -10;
	public float marginX2 = 5;
	public float marginZ2 = 5;

	public ObjectAnimator() {
		objectsCollection = new ArrayList<GameObject>();
		if (Math.random() > .5)
			dX = 0.05f;
		else
			dX = -0.05f;

		if (Math.random() > .5)
			dZ = 0.05f;
		else
			dZ = -0.05f;

	}

	public void randomWalk() {
		// walk all classicObjects

		GameObject tempObject;

		for (int i = 0; i < objectsCollection.size(); i++) {
			tempObject = objectsCollection.get(i);
			boolean collision = true;
			boolean outsideMap = testOutsideMap(tempObject);

			// collision starts true, so at least one trial step is always taken; a step that lands
			// inside stays applied, and so does one that brings an object lying outside nearer to
			// the margins.
			while (collision || outsideMap) {
				float distanceBefore = distanceOutsideMap(tempObject);
				dX = getRandomDX();
				dZ = getRandomDZ();

				collision = false;

				tempObject.classicObject.positionX += dX;
				tempObject.classicObject.positionZ += dZ;

				outsideMap = testOutsideMap(tempObject);

				if (outsideMap && distanceOutsideMap(tempObject) >= distanceBefore) {
					tempObject.classicObject.positionX -= dX;
					tempObject.classicObject.positionZ -= dZ;

					dX = getRandomDX();
					dZ = getRandomDZ();
				}
			}

		}
	}

	public void addGameObject(GameObject gameObject) {
		objectsCollection.add(gameObject);
	}

	/**
	 * Flips the X direction about 5% of the time; the flip persists in dX.
	 */
	public float getRandomDX() {
		double random = Math.random();

		float probability = 0.95f;
		if (random > probability)
			dX = -dX;

		return dX;
	}

	public float getRandomDZ() {
		double random = Math.random();

		float probability = 0.95f;
		if (random > probability)
			dZ = -dZ;

		return dZ;
	}

	/**
	 * A position on a margin counts as outside.
	 */
	public boolean testOutsideMap(GameObject tempObject) {
		if (tempObject.classicObject.positionX > marginX1
				&& tempObject.classicObject.positionX < marginX2
				&& tempObject.classicObject.positionZ > marginZ1
				&& tempObject.classicObject.positionZ < marginZ2)
			return false;

		return true;
	}

	/**
	 * How far the object lies beyond the margins, along X plus along Z; 0 inside or on them.
	 */
	public float distanceOutsideMap(GameObject tempObject) {
		float x = tempObject.classicObject.positionX, z = tempObject.classicObject.positionZ;
		return Math.max(0, Math.max(marginX1 - x, x - marginX2)) + Math.max(0, Math.max(marginZ1 - z, z - marginZ2));
	}

}
