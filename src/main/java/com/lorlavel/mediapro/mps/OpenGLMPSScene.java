/*
 * Loads a scene of mesh objects from an app asset, either from text or from a binary copy. The
 * text constructor reads the object count and opens a file under external storage named after the
 * asset path, with its last four characters replaced by ".fii". It writes the count there, then
 * lets each object parse its part of the text and write its binary data to the same stream, and
 * finally flushes and closes it. The binary constructor reads the count and then each object in
 * the same order. draw passes the renderer and model matrix to every object in list order.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class OpenGLMPSScene {
	
	public FileOutputStream fos;
	public DataOutputStream dos;
	
	
	public InputStream fis;
	public DataInputStream dis;
	
	public BufferedOutputStream bos;
	public BufferedInputStream bis;
	
	
	
	int numberOfSceneObjects;
	
	OpenGLMPSObject object;
	
	// Empty until a constructor reads the objects, so a scene whose file fails to load draws nothing.
	ArrayList<OpenGLMPSObject> sceneObjects = new ArrayList<OpenGLMPSObject>();
	
	String filepath;

	public OpenGLMPSScene(String filename, Context context)
	{			
		 filepath = filename;
		 AssetManager assManager = context.getAssets();
		 try
		 {	
			InputStream inStream = assManager.open(filepath);
			BufferedReader input = new BufferedReader(new InputStreamReader(inStream));

			sceneObjects = new ArrayList<OpenGLMPSObject>();
			
		    String line = this.readProcessedLine(input);
		    // The first non-comment line is the object count. A missing or non-numeric line ends
		    // loading in the outer catch.
		    numberOfSceneObjects = Integer.parseInt(line);
		    
		    // "scene.txt" becomes "scene" and then "scene.fii". A path shorter than four
		    // characters throws here and ends loading.
		    String newFilePath = (String)filepath.subSequence(0,filepath.length()-4);
			     try {
						// Open save file
						File file = new File(Environment.getExternalStorageDirectory(), newFilePath+".fii");
						file.getParentFile().mkdirs();
						file.createNewFile();
						fos = new FileOutputStream(file);
						dos = new DataOutputStream(fos);
						
						// The object count goes first, matching the readInt in the binary
						// constructor.
						saveDataToBinaryFile(context,filepath, dos);
						
					} catch (IOException e) {
						// The scene still loads; only the binary copy is not written.
						e.printStackTrace();
					}
			     	    			    
		    for(int i=0;i<numberOfSceneObjects;i++)
		    {
		    	// All objects share one reader and consume the text in sequence, so they must be
		    	// created in file order.
		    	sceneObjects.add(new OpenGLMPSObject(context,input,filepath,dos));
		    }
			
		    // Finish Saving...
		    if (dos != null) {
		    	dos.flush();
		    
		    	dos.close();
		    	fos.close();
		    }
		    input.close();
		 }
		  catch (Exception e) {
			   
			  e.printStackTrace();
			  }
	}
	
	
	 public OpenGLMPSScene(String filepath, Context context, boolean isFromBinaryFile)
	 {
		 try {
			AssetManager assManager = context.getAssets();
			fis = assManager.open(filepath);
			dis = new DataInputStream(fis);
			 
			 numberOfSceneObjects = dis.readInt();
			 sceneObjects = new ArrayList<OpenGLMPSObject>();
			 					    			    
			    for(int i=0;i<numberOfSceneObjects;i++)
			    {
			    	// Each object reads its layers from the shared stream in the order the text
			    	// constructor wrote them.
			    	sceneObjects.add(new OpenGLMPSObject(context,filepath,true,dis));
			    }
			 
			 dis.close();
			 fis.close();
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	 
	 public void draw(
	       Renderer renderer, float[] myModelMatrix) {
			
		
		     for(int i=0;i<sceneObjects.size();i++)
		     {
		    	 OpenGLMPSObject sceneObject = sceneObjects.get(i);
		    	 sceneObject.draw(renderer, myModelMatrix);
		     }
			 		 
		} 
	 
	 public String readProcessedLine(BufferedReader input)
		{
			String line = "";
	     
			try {
				line = input.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  
	      // Skip comment lines
	      while(line != null && line.startsWith("#"))
	      {
	    	  try { 
	    		    line = input.readLine();
	    		   } catch (IOException e) { 
	    		    e.printStackTrace(); 
	    		   }
	      }
					
			return line;
		}
		
		private void saveDataToBinaryFile(Context context, String filepath, DataOutputStream dos)
		{
			try {
				dos.writeInt(numberOfSceneObjects);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

}
