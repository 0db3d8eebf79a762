/*
 * Builds a renderable mesh object either by parsing a text mesh description or by reading layers
 * back from a binary stream. Text parsing reads vertices, triangles with material IDs, vertex
 * colors, texture map channels and materials in a fixed order. It then splits the triangles by
 * material into layers, each with flat vertex, color and texture coordinate arrays copied into
 * direct float buffers. While parsing, it writes to an optional output stream: first the layer
 * count, then each layer's own data, which is the order the binary constructor reads back. Drawing
 * hands the renderer and model matrix to each layer in turn.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class OpenGLMPSObject {
	
	/**
	 * Size of a Java float in bytes, used to size every direct buffer below.
	 */
	private int mBytesPerFloat = 4;
	
	public String name;
	public float positionX, positionY, positionZ;
	
	public int numberOfVerts;
	public int numberOfFaces;
	public int numberOfColorVerts;
	public int numberOfColorFaces;
	public int numberOfMapChannels;
	public int numberOfMapVertices;
	public int numberOfMapFaces;
	public int numberOfMaterials;
	
	/**
	 * Holds only the last channel header read, since each map channel overwrites it.
	 */
	public int mapChannelName;
	
	public ArrayList<Vertex3D> verticesList;
	public ArrayList<Face3D> facesList;
	/**
	 * Material ID per face, parallel to facesList by index, and later used to sort faces into
	 * layers.
	 */
	public ArrayList<Integer> faces_matIDs;
	
	public ArrayList<Color3D> colorList;
	public ArrayList<Face3D> colorFacesList;
	
	/**
	 * The outer index is the map channel; the inner lists hold that channel's vertices or faces.
	 */
	public ArrayList<ArrayList<Vertex3D>> mapVerticesList;
	public ArrayList<ArrayList<Face3D>> mapFacesList;
	
	public int numberOfObjects;
	
	public HashMap<String, OpenGLMPSMaterial> materials;
	public String filepath;
	
	public OpenGLMPSLayer layer;
	
	/**
	 * One layer per material, filled by readFromFile or by the binary constructor, and walked by
	 * draw.
	 */
	public ArrayList<OpenGLMPSLayer> objectLayers;
	
	 public Context mContext;
	 public AppController applicationState;
	
	 /**
	  * Parses the object immediately. An IOException is shown as a toast, while parse errors such
	  * as NumberFormatException reach the caller.
	  */
	 public OpenGLMPSObject(Context context, BufferedReader input, String filePath, DataOutputStream dos) {
		
		 this.filepath = filePath;
		 
		 mContext = context;
		 
		
		 // The cast requires the application object to be an AppController; any other class throws
		 // ClassCastException here.
		 applicationState = (AppController)mContext.getApplicationContext();
		 
		
		try {
			readFromFile(context,input, dos);
		
		} catch (IOException e) { Toast.makeText(context, "Problems: " + e.getMessage(), Toast.LENGTH_LONG).show();}
		
	 }
	 
	 public OpenGLMPSObject(Context context, String filePath, boolean isFromBinaryFile, DataInputStream dis)
	 {
		 mContext = context;
		 
		
		 applicationState = (AppController)mContext.getApplicationContext();
		
		 try {
			// Reads the layer count written by saveDataToBinaryFile. If the read fails, the count
			// stays 0 and no layers are read.
			numberOfMaterials = dis.readInt();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		   
		
		 objectLayers = new ArrayList<OpenGLMPSLayer>();
		 for(int i=0;i<numberOfMaterials;i++)
		 {
			 // Each layer reads its own fields from the shared stream, so layers must be read in
			 // the order they were written.
			 objectLayers.add(new OpenGLMPSLayer(context, filePath, true, dis));
		 }
		 
	 }
	
	
	 /**
	  * Sections are read strictly in order: name, vertex count and vertices, face count and faces,
	  * color count and colors, color face count and color faces, channel count and channels, then
	  * material count and materials. A count line missing at end of input leaves that field at its
	  * previous value. The binary layer count is written before the materials are parsed, and each
	  * layer is written right after it is built.
	  */
	 public void readFromFile(Context context, BufferedReader input, DataOutputStream dos) throws IOException
	 {
		 
		 int i;
		 
		 String line;
		 
	     line = readProcessedLine(input);
	     if (line != null) {       
	      name = line;
	     }
		  	
		
		 line = readProcessedLine(input);
		     if (line != null) {       
		      numberOfVerts = Integer.parseInt(line);
		     }
	
		     verticesList = new ArrayList<Vertex3D>();
		     for(i=0;i<numberOfVerts;i++)
		     {
		    	 		line = readProcessedLine(input);
		    			String[] separated = line.split(" ");
		    			Vertex3D vv = new Vertex3D();
		    			// Field 0 is skipped. The file's second and third coordinates are swapped
		    			// and the new z is negated, so "v 1 2 3" gives x=1, y=3, z=-2.
		    			vv.x = Float.parseFloat(separated[1]);
		    			vv.z = -Float.parseFloat(separated[2]);
		    			vv.y = Float.parseFloat(separated[3]);
		    			verticesList.add(vv);
		    			
		    	
		     }
		     
		     line = readProcessedLine(input);
		     if (line != null) {       
		      numberOfFaces = Integer.parseInt(line);
		     }
		     
		     facesList = new ArrayList<Face3D>();
		     faces_matIDs = new ArrayList<Integer>();
		     for(i=0;i<numberOfFaces;i++)
		     {
		    	 		line = readProcessedLine(input);
		    			String[] separated = line.split(" ");
		    			Face3D ff = new Face3D();
		    			// File indices are 1-based, so "f 1 2 3 0" gives 0, 1, 2 with material ID
		    			// 0. The indices stay floats and are cast to int when looked up.
		    			ff.v1 = Float.parseFloat(separated[1]) - 1;
		    			ff.v2 = Float.parseFloat(separated[2]) - 1;
		    			ff.v3 = Float.parseFloat(separated[3]) - 1;
		    			facesList.add(ff);
		    			faces_matIDs.add(Integer.parseInt(separated[4]));
		     }
		     
		     line = readProcessedLine(input);
		     if (line != null) {       
		      numberOfColorVerts = Integer.parseInt(line);
		     }
		     
		     colorList = new ArrayList<Color3D>();
		     for(i=0;i<numberOfColorVerts;i++)
		     {
		    	 		line = readProcessedLine(input);
		    			String[] separated = line.split(" ");
		    			Color3D cc = new Color3D();
		    			// Colors keep the file's range here; the layer arrays divide them by 255
		    			// later. Alpha is always 1.
		    			cc.red = Float.parseFloat(separated[1]);
		    			cc.green= Float.parseFloat(separated[2]);
		    			cc.blue = Float.parseFloat(separated[3]);
		    			cc.alpha = 1.0f;
		    			colorList.add(cc);
		     }
		     
		     line = readProcessedLine(input);
		     if (line != null) {       
		      numberOfColorFaces = Integer.parseInt(line);
		     }
		     
		     colorFacesList = new ArrayList<Face3D>();
		     for(i=0;i<numberOfColorFaces;i++)
		     {
		    	 		line = readProcessedLine(input);
		    			String[] separated = line.split(" ");
		    			Face3D ff = new Face3D();
		    			ff.v1 = Float.parseFloat(separated[1]) - 1;
		    			ff.v2 = Float.parseFloat(separated[2]) - 1;
		    			ff.v3 = Float.parseFloat(separated[3]) - 1;
		    			colorFacesList.add(ff);
		     }
		     
		     line = readProcessedLine(input);
		     if (line != null) {       
		      numberOfMapChannels = Integer.parseInt(line);
		     }
		     
		    
		     // Each channel holds a name line, a vertex count, its vertices, a face count and its
		     // faces. Both lists hold one entry per channel, in file order.
		     mapVerticesList = new ArrayList<ArrayList<Vertex3D>>();
		     mapFacesList = new ArrayList<ArrayList<Face3D>>();
		     for(i=0;i<numberOfMapChannels;i++)
		     {
		    	     line = readProcessedLine(input);
		    	     if (line != null) {       
		    	      mapChannelName = Integer.parseInt(line);
		    	     }
		     
		    	     line = readProcessedLine(input);
		    	     if (line != null) {       
		    	      numberOfMapVertices = Integer.parseInt(line);
		    	     }
		     
		     
		     ArrayList<Vertex3D> vvArray = new ArrayList<Vertex3D>();
		     for(int j=0;j<numberOfMapVertices;j++)
		     {
		    	  try {
		    		line = readProcessedLine(input);
	    			String[] separated = line.split(" ");
	    			Vertex3D vv = new Vertex3D();
	    			vv.x = Float.parseFloat(separated[1]);
	    			// V is flipped, so 0.25 becomes 0.75. A malformed line is printed and skipped,
	    			// so this channel can hold fewer vertices than its count.
	    			vv.y = 1.0f - Float.parseFloat(separated[2]);
	    			vv.z = Float.parseFloat(separated[3]);
	    			vvArray.add(vv);
	    		
	    		   }catch(Exception e){e.printStackTrace();}
		    					    			
		     }
		     mapVerticesList.add(vvArray);
		     
		     line = readProcessedLine(input);
		     if (line != null) {       
		      numberOfMapFaces = Integer.parseInt(line);
		     }
		     
		     ArrayList<Face3D> ffArray = new ArrayList<Face3D>();
		     for(int j=0;j<numberOfMapFaces;j++)
		     {
		    	 		line = readProcessedLine(input);
		    			String[] separated = line.split(" ");
		    			Face3D ff = new Face3D();
		    			ff.v1 = Float.parseFloat(separated[1]) - 1;
		    			ff.v2 = Float.parseFloat(separated[2]) - 1;
		    			ff.v3 = Float.parseFloat(separated[3]) - 1;
		    			ffArray.add(ff);
		     }
		     mapFacesList.add(ffArray);
		    }
		     
		     line = readProcessedLine(input);
		     if (line != null) {       
		      numberOfMaterials = Integer.parseInt(line);
		     }
		     
		     
		     // Without an output stream (the save file could not be opened) nothing is written.
		     if (dos != null) saveDataToBinaryFile(mContext,this.filepath,dos);
		     
		     // Keys are each material's position in the file as a string ("0", "1", ...), not its
		     // matID.
		     materials = new HashMap<String, OpenGLMPSMaterial>();
		     for(i=0;i<numberOfMaterials;i++)
		     {
		    	 OpenGLMPSMaterial currentMaterial = new OpenGLMPSMaterial();
		    			
		    	line = readProcessedLine(input);
		 	     if (line != null) {       
		 	    	 currentMaterial.matID = Integer.parseInt(line);
		 	     }
		 	     
		    	line = readProcessedLine(input);
		 	     if (line != null) {       
		 	    			String[] separated = line.split(" ");
		 	    			// Each texture line is a file name and a channel number separated by
		 	    			// one space.
		 	    			currentMaterial.diffuseFileName = separated[0];
		    			currentMaterial.diffuseChannel = Integer.parseInt(separated[1]);
		 	     }
		 	     
		 	     line = readProcessedLine(input);
		 	     if (line != null) {       
		 	    	 	String[] separated = line.split(" ");
		 	    			currentMaterial.specularFileName = separated[0];
		    			currentMaterial.specularChannel = Integer.parseInt(separated[1]);
		 	     }
		 	     
		 	     line = readProcessedLine(input);
		 	     if (line != null) {       
		 	    	 	String[] separated = line.split(" ");
		 	    			currentMaterial.dirtFileName = separated[0];
		    			currentMaterial.dirtChannel = Integer.parseInt(separated[1]);
		 	     }
		    	
		    	  materials.put(i+"",currentMaterial);
		     }
		     
		     for(i=0;i<numberOfFaces;i++)
		     {
		    	 // Any material ID at or above the material count is replaced by the count. With 3
		    	 // materials, ID 7 becomes 3, so all such faces share one value.
		    	 if(faces_matIDs.get(i) >= numberOfMaterials)faces_matIDs.set(i, numberOfMaterials);
		     }
		     
		   objectLayers = new ArrayList<OpenGLMPSLayer>();
		    for(i=0;i<numberOfMaterials;i++)
		     {
		    	// Layers are built in file order. A face joins a layer only when its material ID
		    	// equals that material's matID, so a face may join no layer.
		    	OpenGLMPSMaterial currentMaterial = materials.get(i+"");
		    	 if(currentMaterial!=null)
		    	 {
		    		// Create Layer
		    		 layer = new OpenGLMPSLayer(mContext,filepath);
		    	
		    		// Vertices
		    				    	 
		    		int lNoFaces = 0;
		    		// This first pass counts the material's faces so the arrays can be sized
		    		// exactly: 9 vertex floats, 12 color floats and 6 coordinates per face.
		    		for(int j=0;j<numberOfFaces;j++)
					{
						    if(faces_matIDs.get(j)==currentMaterial.matID)
						    {
						    	lNoFaces++;
						    }
					}
		    		
		    		layer.numberOfFaces = lNoFaces;
		    				    		
		    		layer.vertices = new float[layer.numberOfFaces * 9];
		    		int vIndex = 0;
					for(int j=0;j<numberOfFaces;j++)
					{
						if(faces_matIDs.get(j)==currentMaterial.matID)
					    {
							Vertex3D v = verticesList.get((int)facesList.get(j).v1);
							layer.vertices[vIndex] = v.x;
							layer.vertices[vIndex+1] = v.y;
							layer.vertices[vIndex+2] = v.z;
							Vertex3D v1 = verticesList.get((int)facesList.get(j).v2);
							layer.vertices[vIndex+3] = v1.x;
							layer.vertices[vIndex+4] = v1.y;
							layer.vertices[vIndex+5] = v1.z;
							Vertex3D v2 = verticesList.get((int)facesList.get(j).v3);
							layer.vertices[vIndex+6] = v2.x;
							layer.vertices[vIndex+7] = v2.y;
							layer.vertices[vIndex+8] = v2.z;
							vIndex+=9;
					    }
					}
					
					// The buffer is direct and in native byte order, and its position is reset to
					// 0 so reads start at the first float.
					layer.verticesBuffer = ByteBuffer.allocateDirect(layer.vertices.length * mBytesPerFloat)
				            .order(ByteOrder.nativeOrder()).asFloatBuffer();    
					
					((Buffer) layer.verticesBuffer.put(layer.vertices)).position(0);
					
					
		    		// Colors
					if(numberOfColorFaces>0)
					{
					// Each corner's color is scaled from 0–255 to 0–1, so 255 gives 1.0 and 51
					// gives 0.2. Color faces are looked up by the same face index j as the
					// geometry faces.
					int cIndex = 0;
					layer.colors = new float[layer.numberOfFaces * 12];
					for(int j=0;j<numberOfFaces;j++)
					{
					    if(faces_matIDs.get(j)==currentMaterial.matID)
					    {
							Color3D v = colorList.get((int)colorFacesList.get(j).v1);
							layer.colors[cIndex] = (v.red/255.0f);
							layer.colors[cIndex+1] = (v.green/255.0f);
							layer.colors[cIndex+2] = (v.blue/255.0f);
							layer.colors[cIndex+3] = (1.0f);
							Color3D v1 = colorList.get((int)colorFacesList.get(j).v2);
							layer.colors[cIndex+4] = (v1.red/255.0f);
							layer.colors[cIndex+5] = (v1.green/255.0f);
							layer.colors[cIndex+6] = (v1.blue/255.0f);
							layer.colors[cIndex+7] = (1.0f);
							Color3D v2 = colorList.get((int)colorFacesList.get(j).v3);
							layer.colors[cIndex+8] = (v2.red/255.0f);
							layer.colors[cIndex+9] = (v2.green/255.0f);
							layer.colors[cIndex+10] = (v2.blue/255.0f);
							layer.colors[cIndex+11] = (1.0f);
							cIndex+=12;
					    }
				    }
					
					}
					else
					{
						// Without color faces, every corner is opaque white.
						int cIndex = 0;
						layer.colors = new float[layer.numberOfFaces * 12];
						for(int j=0;j<numberOfFaces;j++)
						{
						    if(faces_matIDs.get(j)==currentMaterial.matID)
						    {
								layer.colors[cIndex] = 1.0f;
								layer.colors[cIndex+1] = 1.0f;
								layer.colors[cIndex+2] = 1.0f;
								layer.colors[cIndex+3] = 1.0f;
								layer.colors[cIndex+4] = 1.0f;
								layer.colors[cIndex+5] = 1.0f;
								layer.colors[cIndex+6] = 1.0f;
								layer.colors[cIndex+7] = 1.0f;
								layer.colors[cIndex+8] = 1.0f;
								layer.colors[cIndex+9] = 1.0f;
								layer.colors[cIndex+10] = 1.0f;
								layer.colors[cIndex+11] = 1.0f;
								cIndex+=12;
						    }
					    }
						
					}	
					
					layer.colorsBuffer = ByteBuffer.allocateDirect(layer.colors.length * mBytesPerFloat)
				            .order(ByteOrder.nativeOrder()).asFloatBuffer();    
					
					((Buffer) layer.colorsBuffer.put(layer.colors)).position(0);

		    		
		    		// Texture file names are copied as read, including the literal "empty".
		    		layer.diffuseTexture = currentMaterial.diffuseFileName;
		    		layer.dirtTexture = currentMaterial.dirtFileName;
		    		layer.specularTexture = currentMaterial.specularFileName;
		    		
		    		
		    		
		    		int tIndex = 0;
		    		// The diffuse channel is 1-based in the file. 2 becomes index 1, and 0 or
		    		// below falls back to channel 0. Without that channel the coordinates stay 0.
		    		int tChannel = currentMaterial.diffuseChannel -1;
		    		layer.diffuseTextureCoords = new float[layer.numberOfFaces * 6];
		    		if(tChannel<0)tChannel = 0;
		    		if(tChannel<numberOfMapChannels)
		    		for(int j=0;j<numberOfFaces;j++)
					{
					    if(faces_matIDs.get(j)==currentMaterial.matID)
					    {
					     // Only x and y of the map vertex are kept as texture coordinates; z is
					     // dropped.
					     Vertex3D v = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v1);
						layer.diffuseTextureCoords[tIndex] = v.x;
						layer.diffuseTextureCoords[tIndex+1] = v.y;
						Vertex3D v1 = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v2);
						layer.diffuseTextureCoords[tIndex+2] = v1.x;
						layer.diffuseTextureCoords[tIndex+3] = v1.y;
						Vertex3D v2 = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v3);
						layer.diffuseTextureCoords[tIndex+4] = v2.x;
						layer.diffuseTextureCoords[tIndex+5] = v2.y;
						tIndex+=6;
					    }
				    }
		    		
		    		 layer.diffuseTextureCoordsBuffer = ByteBuffer.allocateDirect(layer.diffuseTextureCoords.length * mBytesPerFloat)
				            .order(ByteOrder.nativeOrder()).asFloatBuffer();    
					
		             ((Buffer) layer.diffuseTextureCoordsBuffer.put(layer.diffuseTextureCoords)).position(0);

		    		
		    		tIndex = 0;
		    		// Specular and dirt channels are used without subtracting 1. A negative channel, or
		    		// one the object does not have, skips the loop and leaves the coordinates at 0.
		    		tChannel = currentMaterial.specularChannel;
		    		layer.specularTextureCoords = new float[layer.numberOfFaces * 6];
		    		if(tChannel>=0 && tChannel<numberOfMapChannels)
		    		for(int j=0;j<numberOfFaces;j++)
					{
					    if(faces_matIDs.get(j)==currentMaterial.matID)
					    {
					     Vertex3D v = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v1);
						layer.specularTextureCoords[tIndex] = v.x;
						layer.specularTextureCoords[tIndex+1] = v.y;
						Vertex3D v1 = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v2);
						layer.specularTextureCoords[tIndex+2] = v1.x;
						layer.specularTextureCoords[tIndex+3] = v1.y;
						Vertex3D v2 = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v3);
						layer.specularTextureCoords[tIndex+4] = v2.x;
						layer.specularTextureCoords[tIndex+5] = v2.y;
						tIndex+=6;
					    }
				    }
		    		 layer.specularTextureCoordsBuffer = ByteBuffer.allocateDirect(layer.specularTextureCoords.length * mBytesPerFloat)
				            .order(ByteOrder.nativeOrder()).asFloatBuffer();    
					
		    		 ((Buffer) layer.specularTextureCoordsBuffer.put(layer.specularTextureCoords)).position(0);

		    		
		    		tIndex = 0;
		    		tChannel = currentMaterial.dirtChannel;
		    		layer.dirtTextureCoords = new float[layer.numberOfFaces * 6];
		    		if(tChannel>=0 && tChannel<numberOfMapChannels)
		    		for(int j=0;j<numberOfFaces;j++)
					{
					    if(faces_matIDs.get(j)==currentMaterial.matID)
					    {
					     Vertex3D v = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v1);
						layer.dirtTextureCoords[tIndex] = v.x;
						layer.dirtTextureCoords[tIndex+1] = v.y;
						Vertex3D v1 = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v2);
						layer.dirtTextureCoords[tIndex+2] = v1.x;
						layer.dirtTextureCoords[tIndex+3] = v1.y;
						Vertex3D v2 = mapVerticesList.get(tChannel).get((int)mapFacesList.get(tChannel).get(j).v3);
						layer.dirtTextureCoords[tIndex+4] = v2.x;
						layer.dirtTextureCoords[tIndex+5] = v2.y;
						tIndex+=6;
					    }
				    }
		    		
		    		 layer.dirtTextureCoordsBuffer = ByteBuffer.allocateDirect(layer.dirtTextureCoords.length * mBytesPerFloat)
				            .order(ByteOrder.nativeOrder()).asFloatBuffer();    
					
		             ((Buffer) layer.dirtTextureCoordsBuffer.put(layer.dirtTextureCoords)).position(0);
		    		
		    		
		    		// Layers are kept and saved only when the object has faces, which matches the
		    		// zero count that saveDataToBinaryFile writes for an object without faces.
		    		if(numberOfFaces > 0)
		    		{
		    			// Pick the shader from the object name and the textures in use
		    		layer.setShaderName("Simple");
		    		layer.fromObject = this.name;
		    		
		    		// Object names are checked first. Otherwise the textures not equal to "empty"
		    		// decide: diffuse only gives Simple, diffuse and specular gives
		    		// DiffuseSpecular, and diffuse and dirt gives DiffuseDirt. Any other mix, such
		    		// as all three or no diffuse, keeps Simple.
		    		if(this.name.equals("_apa"))
		    		{
		    			layer.setShaderName("Water");
		    		}
		    		else
		    			if(this.name.equals("Sphere001") || this.name.equals("_iarba_exterioara"))
		    			{
		    				layer.setShaderName("Sky");
		    			}
		    			else
		    				if(this.name.equals("pomi269"))
			    			{
		    					layer.setShaderName("Tree");
			    			}
		    				else
		    				if(!currentMaterial.diffuseFileName.equals("empty") && currentMaterial.specularFileName.equals("empty") && currentMaterial.dirtFileName.equals("empty"))
			    			{
		    					layer.setShaderName("Simple");
			    			}
		    				else
		    					if(!currentMaterial.diffuseFileName.equals("empty") && !currentMaterial.specularFileName.equals("empty") && currentMaterial.dirtFileName.equals("empty"))
				    			{
			    					layer.setShaderName("DiffuseSpecular");
				    			}
		    					else
			    					if(!currentMaterial.diffuseFileName.equals("empty") && currentMaterial.specularFileName.equals("empty") && !currentMaterial.dirtFileName.equals("empty"))
					    			{
				    					layer.setShaderName("DiffuseDirt");
					    			}
			   		
		    		objectLayers.add(layer);
		    		// The layer is written right after the layer count and the earlier layers, the
		    		// order the binary constructor reads back.
		    		if (dos != null) layer.saveDataToBinaryFile(mContext, this.filepath,dos);
		    		}
		    	 }
		     }
	 }
	 
	 
	 public void draw(
       Renderer renderer, float[] myModelMatrix) {
		
		 // Layers draw in material order with the same model matrix.
		 for(int i=0;i<objectLayers.size();i++)
	     {
	    	 OpenGLMPSLayer layer = objectLayers.get(i);
	    	 layer.draw(renderer, myModelMatrix);
	     }
		
	} 
	
	 
	 /**
	  * Returns the next line that does not start with "#", or null at end of input. A read error
	  * is printed and the line variable keeps its previous value.
	  */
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
		
		/**
		 * Writes only the count of the layers that follow: the material count, or 0 when the object
		 * has no faces and so writes no layers. Each layer writes its own data.
		 */
		private void saveDataToBinaryFile(Context context, String filepath, DataOutputStream dos)
		{
			try {
				dos.writeInt(numberOfFaces > 0 ? numberOfMaterials : 0);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

}
