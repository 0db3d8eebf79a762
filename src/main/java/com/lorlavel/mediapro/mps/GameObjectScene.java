/*
 * Keeps game objects in a list and draws each one with the same renderer, in the order they were
 * added.
 */
package com.lorlavel.mediapro.mps;

import java.util.ArrayList;

public class GameObjectScene {
    ArrayList<GameObject> gameObjectCollection = new ArrayList<GameObject>();
    
    public void draw(Renderer renderer) 
    {
        for(int i=0; i < gameObjectCollection.size(); i++)
        {
            GameObject gameObject = gameObjectCollection.get(i);
            gameObject.draw(renderer);
        }
    }
    
    public void addGameObject(GameObject gameObject) 
    {
        gameObjectCollection.add(gameObject);
    }
}
