package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One mesh layer: triangle data in direct float buffers, plus the shader and texture names used to
 * draw it. The data comes either from a binary stream or from the caller filling the public
 * fields.
 */
public class OpenGLMPSLayer
{	

	private Context mContext;
	private String filepath;
	private AppController applicationState;
	
	/** Size of a float in bytes. */ 
    private int mBytesPerFloat = 4;   
    
    public String fromObject;
    /**
     * Triangle count. Each face is 3 consecutive vertices, and no index buffer is used.
     */
    public int numberOfFaces;
    public float[] vertices;
    public float[] colors;
    
    public FloatBuffer verticesBuffer;
    public FloatBuffer colorsBuffer;
    
    public float[] diffuseTextureCoords;
    public FloatBuffer diffuseTextureCoordsBuffer;
    
    public float[] specularTextureCoords;
    public FloatBuffer specularTextureCoordsBuffer;
    
    public float[] dirtTextureCoords;
    public FloatBuffer dirtTextureCoordsBuffer;
    
	public String shaderName;
	
	public String diffuseTexture;
	public String specularTexture;
	public String dirtTexture;
    
    /**
     * Allocates no buffers. The caller must fill the public buffers and shaderName before draw or
     * saveDataToBinaryFile is called.
     */
    public OpenGLMPSLayer(Context context, String path)
    {
    	mContext=context;
    	// The cast throws ClassCastException if the application object is not an AppController.
    	applicationState=(AppController)mContext.getApplicationContext();
    	filepath=path;
    	
    }
    
    /**
     * Reads one layer in a fixed order: an int face count, then five float sections (positions,
     * colors, diffuse, specular and dirt texture coordinates), each preceded by its int count.
     * Four strings follow (shader name, diffuse, specular and dirt texture names), each preceded
     * by its char count. The order must stay identical to saveDataToBinaryFile, since nothing in
     * the stream marks which section comes next.
     */
    public OpenGLMPSLayer(Context context, String path, boolean fromBinaryFile, DataInputStream dis)
    {
    	mContext=context;
    	applicationState=(AppController)mContext.getApplicationContext();
    	filepath=path;
    
    	try
		{
			numberOfFaces=dis.readInt();
			
			int numberOfCoords=dis.readInt();
			
			
			
			//Vertex data
			verticesBuffer = ByteBuffer.allocateDirect(numberOfCoords* mBytesPerFloat)
	                .order(ByteOrder.nativeOrder()).asFloatBuffer();	
			// The buffer is direct and in native byte order because glVertexAttribPointer hands
			// its memory to OpenGL as is. Size is count × 4 bytes, so 9 floats (one triangle) take
			// 36 bytes. A negative count makes allocateDirect throw IllegalArgumentException,
			// which the IOException handlers below do not catch.
			verticesBuffer.position(0);
			
			for (int f=0; f< numberOfCoords; f++)
		    {
		        verticesBuffer.put(dis.readFloat());   
		    }
			// put advanced the position to the end, so it is rewound here. OpenGL starts reading a
			// client buffer at its current position.
			verticesBuffer.position(0);
			
			// The same counter is reused for every section, because each section carries its own
			// count in the stream.
			numberOfCoords=dis.readInt();

			
			//Color data
			colorsBuffer = ByteBuffer.allocateDirect(numberOfCoords* mBytesPerFloat)
	                .order(ByteOrder.nativeOrder()).asFloatBuffer();	
			colorsBuffer.position(0);
			
			for (int f=0; f< numberOfCoords; f++)
		    {
		        colorsBuffer.put(dis.readFloat());   
		    }
			colorsBuffer.position(0);
			
			
			
			//Diffuse texture coordinate data
			numberOfCoords=dis.readInt();
			
			diffuseTextureCoordsBuffer = ByteBuffer.allocateDirect(numberOfCoords* mBytesPerFloat)
	                .order(ByteOrder.nativeOrder()).asFloatBuffer();	
			diffuseTextureCoordsBuffer.position(0);
			
			for (int f=0; f< numberOfCoords; f++)
		    {
		        diffuseTextureCoordsBuffer.put(dis.readFloat());   
		    }
			diffuseTextureCoordsBuffer.position(0);
			
			
			//Specular texture coordinate data
			numberOfCoords=dis.readInt();
			
			specularTextureCoordsBuffer = ByteBuffer.allocateDirect(numberOfCoords* mBytesPerFloat)
	                .order(ByteOrder.nativeOrder()).asFloatBuffer();	
			specularTextureCoordsBuffer.position(0);
			
			for (int f=0; f< numberOfCoords; f++)
		    {
		        specularTextureCoordsBuffer.put(dis.readFloat());   
		    }
			specularTextureCoordsBuffer.position(0);
			
			
            //Dirt texture coordinate data
			numberOfCoords=dis.readInt();
			
			dirtTextureCoordsBuffer = ByteBuffer.allocateDirect(numberOfCoords* mBytesPerFloat)
	                .order(ByteOrder.nativeOrder()).asFloatBuffer();	
			dirtTextureCoordsBuffer.position(0);
			
			for (int f=0; f< numberOfCoords; f++)
		    {
				dirtTextureCoordsBuffer.put(dis.readFloat());   
		    }
			dirtTextureCoordsBuffer.position(0);
			
			//Shader Name
			numberOfCoords=dis.readInt();
			shaderName="";
			for (int i=0; i<numberOfCoords; i++)
			{
				// readChar consumes two bytes per character, matching writeChars in
				// saveDataToBinaryFile. A count of 0 leaves the name as an empty string.
				shaderName+=dis.readChar();
			}
			
			//Diffuse texture name
			numberOfCoords=dis.readInt();
			diffuseTexture="";
			for (int i=0; i<numberOfCoords; i++)
			{
				diffuseTexture+=dis.readChar();
			}
			
			//Specular texture name
			numberOfCoords=dis.readInt();
			specularTexture="";
			for (int i=0; i<numberOfCoords; i++)
			{
				specularTexture+=dis.readChar();
			}
			
			//Dirt texture name
			numberOfCoords=dis.readInt();
			dirtTexture="";
			for (int i=0; i<numberOfCoords; i++)
			{
				dirtTexture+=dis.readChar();
			}
			
		}
		catch (FileNotFoundException e)
		{
			// FileNotFoundException is a subclass of IOException, so it has to be caught first. A
			// stream that ends early raises EOFException, which is caught below. The constructor
			// then returns normally, with the fields read so far set and the rest still null or
			// zero.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    	
    }


	/**
	 * Draws with the program whose name exactly matches shaderName, compared case-sensitively; any
	 * other name draws nothing. The vertex count is numberOfFaces × 3. For example, 2 faces need
	 * 18 position floats, 24 color floats and 12 floats per texture coordinate set. Any runtime
	 * exception, including a null shaderName, is caught and only logged with the shader name.
	 */
	public void draw(Renderer renderer, float[] myModelMatrix) 
	{
		
		try
		{
		// The names are distinct, so at most one of these blocks runs per call.
		if (shaderName.equals("Simple"))
		{
			// Set program handle for simple drawing.
	        GLES20.glUseProgram(renderer.applicationState.simpleShaderHandle);
		    
		    // Look up the shader's uniform and attribute handles.
	        
	        int projectionMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.simpleShaderHandle, "Projection");
	        int modelViewMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.simpleShaderHandle, "Modelview");
	        int textureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.simpleShaderHandle, "Texture");
	        int positionHandle = GLES20.glGetAttribLocation(renderer.applicationState.simpleShaderHandle, "Position");
	        int sourceColorHandle = GLES20.glGetAttribLocation(renderer.applicationState.simpleShaderHandle, "SourceColor"); 
	        int textureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.simpleShaderHandle, "TexCoordIn");
	        
	        // Set the active texture unit to texture unit 0.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);    
	        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
	        // Falls back to a white texture when the diffuse texture has no id.
	        int texID=renderer.applicationState.getOpenGLTexture(diffuseTexture, renderer.activityContext).mTextureID;
	        
	        // OpenGL never hands out texture name 0, so 0 marks a diffuse texture with no usable
	        // id.
	        if (texID==0)
	        {
	        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture("white.png", renderer.activityContext).mTextureID);
	        }
	        else
	        {
	        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture(diffuseTexture, renderer.activityContext).mTextureID); 
	        }
	        
	        
	        // The sampler uniform takes the texture unit index, not the texture id.
	        GLES20.glUniform1i(textureUniformHandle, 0);
	        
	        // Pass in the position information
	        verticesBuffer.position(0);        
	        // Three floats per vertex. A stride of 0 means the values are tightly packed.
	        GLES20.glVertexAttribPointer(positionHandle, renderer.POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, verticesBuffer);
	        GLES20.glEnableVertexAttribArray(positionHandle);        
	        
	        // Pass in the color information
	        colorsBuffer.position(0);        
	        // Four color floats per vertex.
	        GLES20.glVertexAttribPointer(sourceColorHandle, renderer.COLOR_DATA_SIZE, GLES20.GL_FLOAT, false, 0, colorsBuffer);

	        GLES20.glEnableVertexAttribArray(sourceColorHandle);
	        
	        
	        // Pass in the texture coordinate information
	        diffuseTextureCoordsBuffer.position(0);
	        // Two texture coordinate floats per vertex, which matches the numberOfFaces × 6 floats
	        // written by saveDataToBinaryFile.
	        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, diffuseTextureCoordsBuffer);

	        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
	        
	        
	        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
	        // (which currently contains model * view).
	        Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mViewMatrix, 0, myModelMatrix, 0);        
	        
	        // mMVPMatrix is shared renderer state and is overwritten on every draw with the view
	        // matrix times myModelMatrix. The projection matrix is sent in its own uniform.
	        GLES20.glUniformMatrix4fv(modelViewMatrixHandle, 1, false, renderer.mMVPMatrix, 0);
	          
	        GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, renderer.mProjectionMatrix, 0);
	        

	        // Draw object
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numberOfFaces*3);  
		}
		
		// Water uses positions only and sets no color or texture coordinate attributes. Both of
		// its textures are fixed asset names rather than the layer's own texture fields.
		if (shaderName.equals("Water"))
		{

			// Set program handle for water drawing.
	        GLES20.glUseProgram(renderer.applicationState.waterShaderHandle);	        
		    
		    // Look up the shader's uniform and attribute handles.
	        
	        int projectionMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "Projection");
	        int modelViewMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "Modelview");
	        int colorUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "color");
	        int eyeUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "eye");
	        int sunColorUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "sunColor");
	        int sunDirectionUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "sunDirection");
	        int horizonColorUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "horizonColor");
	        int zenithColorUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "zenithColor");
	        int timeUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "time");
	        int normalSamplerUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "normalSampler");
	        int reflectionSamplerUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.waterShaderHandle, "reflectionSampler");
	        
	        int positionHandle = GLES20.glGetAttribLocation(renderer.applicationState.waterShaderHandle, "Position");  
	        
	        
	        // Set the active texture unit to texture unit 0.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.	        
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture("waternormals3.png", renderer.activityContext).mTextureID);
	        GLES20.glUniform1i(normalSamplerUniformHandle, 0);
	        
	        // Set the active texture unit to texture unit 1.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);        
	        // Tell the sampler to use this texture for the selected texture unit 1.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture("sky_lightblue.jpg", renderer.activityContext).mTextureID);
	        // Unit 1 stays active after this block. That is why every block selects its unit with
	        // glActiveTexture before binding, instead of relying on the unit left by the previous
	        // layer.
	        GLES20.glUniform1i(reflectionSamplerUniformHandle, 1);
	        
	        // Pass in the position information
	        verticesBuffer.position(0);        
	        GLES20.glVertexAttribPointer(positionHandle, renderer.POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, verticesBuffer);
	        GLES20.glEnableVertexAttribArray(positionHandle); 
	        
	 
	        
	        GLES20.glUniform3f(colorUniformHandle, 0.6f, 0.7f, 1.0f);
	        GLES20.glUniform3f(eyeUniformHandle, 0.0f, 0.0f, 0.0f);
	        GLES20.glUniform3f(sunColorUniformHandle, 2.0f, 1.75f, 1.65f);
	        GLES20.glUniform3f(sunDirectionUniformHandle, 0.0f, -0.9f, 1.3f);
	        GLES20.glUniform3f(horizonColorUniformHandle, 0.6f, 0.7f, 1.0f);
	        GLES20.glUniform3f(zenithColorUniformHandle, 0.025f, 0.1f, 0.5f);
	        // The time uniform is passed as a constant 0 on every frame.
	        GLES20.glUniform1f(timeUniformHandle, 0.0f);
	        

	        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
	        // (which currently contains model * view).
	        Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mViewMatrix, 0, myModelMatrix, 0);   
	        
	        GLES20.glUniformMatrix4fv(modelViewMatrixHandle, 1, false, renderer.mMVPMatrix, 0);
	          
	        GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, renderer.mProjectionMatrix, 0);
	        

	        // Draw object
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numberOfFaces*3);  
		}
		
		if (shaderName.equals("Sky"))
		{
			// Set program handle for sky drawing.
	        GLES20.glUseProgram(renderer.applicationState.skyShaderHandle);
		    
		    // Look up the shader's uniform and attribute handles.
	        
	        int projectionMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.skyShaderHandle, "Projection");
	        int modelViewMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.skyShaderHandle, "Modelview");
	        int textureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.skyShaderHandle, "Texture");
	        int positionHandle = GLES20.glGetAttribLocation(renderer.applicationState.skyShaderHandle, "Position");
	        int sourceColorHandle = GLES20.glGetAttribLocation(renderer.applicationState.skyShaderHandle, "SourceColor"); 
	        int textureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.skyShaderHandle, "TexCoordIn");
	        
	        // Set the active texture unit to texture unit 0.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture(diffuseTexture, renderer.activityContext).mTextureID);        
	        GLES20.glUniform1i(textureUniformHandle, 0);
	        
	        // Pass in the position information
	        verticesBuffer.position(0);        
	        GLES20.glVertexAttribPointer(positionHandle, renderer.POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, verticesBuffer);
	        GLES20.glEnableVertexAttribArray(positionHandle);        
	        
	        // Pass in the color information
	        colorsBuffer.position(0);        
	        GLES20.glVertexAttribPointer(sourceColorHandle, renderer.COLOR_DATA_SIZE, GLES20.GL_FLOAT, false, 0, colorsBuffer);

	        GLES20.glEnableVertexAttribArray(sourceColorHandle);
	        
	        
	        // Pass in the texture coordinate information
	        diffuseTextureCoordsBuffer.position(0);
	        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, diffuseTextureCoordsBuffer);

	        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
	        
	        
	        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
	        // (which currently contains model * view).
	        Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mViewMatrix, 0, myModelMatrix, 0);        
	        
	        GLES20.glUniformMatrix4fv(modelViewMatrixHandle, 1, false, renderer.mMVPMatrix, 0);
	          
	        GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, renderer.mProjectionMatrix, 0);
	        

	        // Draw object
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numberOfFaces*3);  
		}
		
		if (shaderName.equals("Tree"))
		{
			// Set program handle for tree drawing.
	        GLES20.glUseProgram(renderer.applicationState.treeShaderHandle);
		    
		    // Look up the shader's uniform and attribute handles.
	        
	        int projectionMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.treeShaderHandle, "Projection");
	        int modelViewMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.treeShaderHandle, "Modelview");
	        int textureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.treeShaderHandle, "Texture");
	        int positionHandle = GLES20.glGetAttribLocation(renderer.applicationState.treeShaderHandle, "Position");
	        int sourceColorHandle = GLES20.glGetAttribLocation(renderer.applicationState.treeShaderHandle, "SourceColor"); 
	        int textureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.treeShaderHandle, "TexCoordIn");
	        
	        // Set the active texture unit to texture unit 0.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture(diffuseTexture, renderer.activityContext).mTextureID);        
	        GLES20.glUniform1i(textureUniformHandle, 0);
	        
	       
	        
	        // Pass in the position information
	        verticesBuffer.position(0);        
	        GLES20.glVertexAttribPointer(positionHandle, renderer.POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, verticesBuffer);
	        GLES20.glEnableVertexAttribArray(positionHandle);        
	        
	        // Pass in the color information
	        colorsBuffer.position(0);        
	        GLES20.glVertexAttribPointer(sourceColorHandle, renderer.COLOR_DATA_SIZE, GLES20.GL_FLOAT, false, 0, colorsBuffer);

	        GLES20.glEnableVertexAttribArray(sourceColorHandle);
	        
	        
	        // Pass in the texture coordinate information
	        diffuseTextureCoordsBuffer.position(0);
	        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, diffuseTextureCoordsBuffer);

	        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
	        

	        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
	        // (which currently contains model * view).
	        Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mViewMatrix, 0, myModelMatrix, 0);        
	        
	        GLES20.glUniformMatrix4fv(modelViewMatrixHandle, 1, false, renderer.mMVPMatrix, 0);
	          
	        GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, renderer.mProjectionMatrix, 0);
	        

	        // Draw object
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numberOfFaces*3);   
		}
		
		if (shaderName.equals("DiffuseSpecular"))
		{
			// Set program handle for diffuse/specular drawing.
	        GLES20.glUseProgram(renderer.applicationState.diffuseSpecularShaderHandle);
		    
		    // Look up the shader's uniform and attribute handles.
	        
	        int projectionMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseSpecularShaderHandle, "Projection");
	        int modelViewMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseSpecularShaderHandle, "Modelview");
	        int diffuseTextureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseSpecularShaderHandle, "Texture");
	        int specularTextureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseSpecularShaderHandle, "SpecularTexture");
	        int cubeMapUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseSpecularShaderHandle, "cube_map");
	        int eyeDirectionUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseSpecularShaderHandle, "eye_direction");
	        int positionHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseSpecularShaderHandle, "Position");
	        int sourceColorHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseSpecularShaderHandle, "SourceColor"); 
	        int textureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseSpecularShaderHandle, "TexCoordIn");
	        int specularTextureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseSpecularShaderHandle, "SpecularTexCoordIn");
	        
	        // Set the active texture unit to texture unit 0.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture(diffuseTexture, renderer.activityContext).mTextureID);        
	        GLES20.glUniform1i(diffuseTextureUniformHandle, 0);
	        
	        // Set the active texture unit to texture unit 1.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture(specularTexture, renderer.activityContext).mTextureID);        
	        GLES20.glUniform1i(specularTextureUniformHandle, 1);
	        
	        GLES20.glUniform4f(eyeDirectionUniformHandle, applicationState.cameraHolder.eyeX, applicationState.cameraHolder.eyeY, applicationState.cameraHolder.eyeZ, 0.0f);
	        
	        // Unit 2 is made active before the cube texture is created and bound, so the binding
	        // below lands on the unit that the cube_map uniform reads.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
	        // A cubeTexID of 0 means not yet created. The cube texture is therefore built on the
	        // first DiffuseSpecular draw, kept in the application state and reused by every later
	        // layer.
	        if (applicationState.cubeTexID==0)
			{
				//Create cube texture for reflections
				applicationState.cubeTexID = applicationState.createCubeTexture(mContext);
			}
			GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, applicationState.cubeTexID);
			GLES20.glUniform1i(cubeMapUniformHandle, 2);
	        
	        // Pass in the position information
	        verticesBuffer.position(0);        
	        GLES20.glVertexAttribPointer(positionHandle, renderer.POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, verticesBuffer);

	        GLES20.glEnableVertexAttribArray(positionHandle);        
	        
	        // Pass in the color information
	        colorsBuffer.position(0);        
	        GLES20.glVertexAttribPointer(sourceColorHandle, renderer.COLOR_DATA_SIZE, GLES20.GL_FLOAT, false, 0, colorsBuffer);

	        GLES20.glEnableVertexAttribArray(sourceColorHandle);
	        
	        
	        // Pass in the diffuse texture coordinate information
	        diffuseTextureCoordsBuffer.position(0);
	        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, diffuseTextureCoordsBuffer);

	        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
	        
	        // Pass in the specular texture coordinate information
	        specularTextureCoordsBuffer.position(0);
	        // Specular coordinates need the same two floats per vertex as the diffuse ones, one
	        // pair for each of the numberOfFaces × 3 vertices.
	        GLES20.glVertexAttribPointer(specularTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, specularTextureCoordsBuffer);

	        GLES20.glEnableVertexAttribArray(specularTextureCoordinateHandle);
	        
	        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
	        // (which currently contains model * view).
	        Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mViewMatrix, 0, myModelMatrix, 0);        
	        
	        GLES20.glUniformMatrix4fv(modelViewMatrixHandle, 1, false, renderer.mMVPMatrix, 0);
	          
	        GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, renderer.mProjectionMatrix, 0);
	        

	        // Draw object
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numberOfFaces*3);  
		}
		
		
		if (shaderName.equals("DiffuseDirt"))
		{
			// Set program handle for diffuse/dirt drawing.
	        GLES20.glUseProgram(renderer.applicationState.diffuseDirtShaderHandle);
		    
		    // Look up the shader's uniform and attribute handles.
	        
	        int projectionMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseDirtShaderHandle, "Projection");
	        int modelViewMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseDirtShaderHandle, "Modelview");
	        int diffuseTextureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseDirtShaderHandle, "Texture");
	        int dirtTextureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.diffuseDirtShaderHandle, "DirtTexture");
	        int positionHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseDirtShaderHandle, "Position");
	        int sourceColorHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseDirtShaderHandle, "SourceColor"); 
	        int diffuseTextureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseDirtShaderHandle, "TexCoordIn");
	        int dirtTextureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.diffuseDirtShaderHandle, "DirtTexCoordIn");
	        
	        // Set the active texture unit to texture unit 0.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture(diffuseTexture, renderer.activityContext).mTextureID);        
	        GLES20.glUniform1i(diffuseTextureUniformHandle, 0);
	        
	        // Set the active texture unit to texture unit 1.
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);        
	        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.applicationState.getOpenGLTexture(dirtTexture, renderer.activityContext).mTextureID);        
	        GLES20.glUniform1i(dirtTextureUniformHandle, 1);
	        
	        
	        // Pass in the position information
	        verticesBuffer.position(0);        
	        GLES20.glVertexAttribPointer(positionHandle, renderer.POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, verticesBuffer);

	        GLES20.glEnableVertexAttribArray(positionHandle);        
	        
	        // Pass in the color information
	        colorsBuffer.position(0);        
	        GLES20.glVertexAttribPointer(sourceColorHandle, renderer.COLOR_DATA_SIZE, GLES20.GL_FLOAT, false, 0, colorsBuffer);

	        GLES20.glEnableVertexAttribArray(sourceColorHandle);
	        
	        
	        // Pass in the diffuse texture coordinate information
	        diffuseTextureCoordsBuffer.position(0);
	        GLES20.glVertexAttribPointer(diffuseTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, diffuseTextureCoordsBuffer);

	        GLES20.glEnableVertexAttribArray(diffuseTextureCoordinateHandle);
	        
	        // Pass in the dirt texture coordinate information
	        dirtTextureCoordsBuffer.position(0);
	        // Dirt coordinates need the same two floats per vertex as the diffuse ones, one pair
	        // for each of the numberOfFaces × 3 vertices.
	        GLES20.glVertexAttribPointer(dirtTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, dirtTextureCoordsBuffer);

	        GLES20.glEnableVertexAttribArray(dirtTextureCoordinateHandle);
	        
	        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
	        // (which currently contains model * view).
	        Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mViewMatrix, 0, myModelMatrix, 0);        
	        
	        GLES20.glUniformMatrix4fv(modelViewMatrixHandle, 1, false, renderer.mMVPMatrix, 0);
	          
	        GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, renderer.mProjectionMatrix, 0);
	        

	        // Draw object
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numberOfFaces*3);  
		}
		
		}
		catch (Exception e)
		{
			//Log the shader that was being drawn
			Log.d("Shader Name", ""+shaderName);
		}
		
		
	}
	
	
	/**
	 * Only "Simple", "Water", "Sky", "Tree", "DiffuseSpecular" and "DiffuseDirt" lead to a draw.
	 */
	public void setShaderName(String shName)
	{
		shaderName=shName;
	}


	public void saveDataToBinaryFile(Context mContext,
									 String myPath,
									 DataOutputStream dos) throws IOException
	{
		
		dos.writeInt(numberOfFaces);
		
		// This layout mirrors the reading constructor, so any change to a count, type or order
		// here must be made there too. Counts and values come from the buffers, which a layer
		// read from a stream has too, while only a layer built from text has the arrays. A
		// write failure reaches the caller. The absolute get calls leave the buffer positions
		// unchanged.
		dos.writeInt(verticesBuffer.capacity());
		//Vertex data
		for (int f=0; f<verticesBuffer.capacity(); f++)
		{
			dos.writeFloat(verticesBuffer.get(f));
		}
		
		//Color data
		dos.writeInt(colorsBuffer.capacity());
		for (int f=0; f<colorsBuffer.capacity(); f++)
		{
			dos.writeFloat(colorsBuffer.get(f));
		}
		
		//Texture data
		dos.writeInt(numberOfFaces*6);
		for (int f=0; f<numberOfFaces*6;f++)
		{
			dos.writeFloat(diffuseTextureCoordsBuffer.get(f));
		}
		
		//Specular texture data
		dos.writeInt(numberOfFaces*6);
		for (int f=0; f<numberOfFaces*6;f++)
		{
			dos.writeFloat(specularTextureCoordsBuffer.get(f));
		}
		
		//Dirt texture data
		dos.writeInt(numberOfFaces*6);
		for (int f=0; f<numberOfFaces*6;f++)
		{
			dos.writeFloat(dirtTextureCoordsBuffer.get(f));
		}
		
		//Shader name
		dos.writeInt(shaderName.length());
		// length() counts chars and writeChars writes two bytes per char, so the reader's
		// readChar loop gets the same string back. A null name throws NullPointerException.
		dos.writeChars(shaderName);
		
		//Diffuse texture name
		dos.writeInt(diffuseTexture.length());
		dos.writeChars(diffuseTexture);
		
		//Specular texture name
		dos.writeInt(specularTexture.length());
		dos.writeChars(specularTexture);
		
		//Dirt texture name
		dos.writeInt(dirtTexture.length());
		dos.writeChars(dirtTexture);
	}

}
