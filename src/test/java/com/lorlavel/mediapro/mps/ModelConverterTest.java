package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelConverterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textModelIsReadBackLayerForLayerFromItsBinaryForm() throws Exception {
        OpenGLMPSScene fromText = new OpenGLMPSScene("gl_expTest.txt", context);
        File written = new File(Environment.getExternalStorageDirectory(), "gl_expTest.fii");
        InputStream shipped = context.getAssets().open("gl_expTest.fii");
        assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(written.toPath()));

        OpenGLMPSScene fromBinary = new OpenGLMPSScene("gl_expTest.fii", context, true);
        List<OpenGLMPSLayer> textLayers = layers(fromText), binaryLayers = layers(fromBinary);
        assertEquals(6, binaryLayers.size());
        for (int i = 0; i < textLayers.size(); i++) {
            OpenGLMPSLayer text = textLayers.get(i), binary = binaryLayers.get(i);
            assertEquals(text.shaderName, binary.shaderName);
            assertEquals(text.diffuseTexture, binary.diffuseTexture);
            assertEquals(text.numberOfFaces, binary.numberOfFaces);
            assertArrayEquals(text.vertices, floats(binary.verticesBuffer), 0f);
            assertArrayEquals(text.diffuseTextureCoords, floats(binary.diffuseTextureCoordsBuffer), 0f);
        }
    }

    @Test
    public void objectNamesAndTexturesPickTheShaders() {
        List<String> shaders = new ArrayList<String>();
        for (OpenGLMPSLayer layer : layers(new OpenGLMPSScene("gl_expTest.fii", context, true)))
            shaders.add(layer.shaderName);
        assertEquals(List.of("Simple", "Water", "Sky", "DiffuseSpecular", "DiffuseDirt", "Simple"), shaders);
        assertEquals("Tree", layers(new OpenGLMPSScene("gl_copac.fii", context, true)).get(0).shaderName);
    }

    private static List<OpenGLMPSLayer> layers(OpenGLMPSScene scene) {
        List<OpenGLMPSLayer> layers = new ArrayList<OpenGLMPSLayer>();
        for (OpenGLMPSObject object : scene.sceneObjects)
            layers.addAll(object.objectLayers);
        return layers;
    }

    private static float[] floats(FloatBuffer buffer) {
        float[] values = new float[buffer.capacity()];
        buffer.get(0, values);
        return values;
    }
}
