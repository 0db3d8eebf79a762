/*
 * Tests the conversion of text model files into the binary ".fii" form and the loading of that
 * form. Building an OpenGLMPSScene from a ".txt" name parses the text asset and writes the binary
 * file to external storage. The constructor that takes true loads a binary asset instead. Tests
 * compare the text and binary layers field by field, and write layers again with
 * saveDataToBinaryFile to get the same bytes. They also parse hand-written text objects through
 * OpenGLMPSObject, which writes each object to a shared stream that is then read back in order.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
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
        // The file written from the text model must match the shipped binary asset byte for byte.
        assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(written.toPath()));

        // Text layers keep plain float arrays and binary layers keep FloatBuffers, so floats()
        // copies each buffer before the exact comparison with delta 0.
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
    public void textModelLoadsWhenItsBinaryCopyCannotBeOpened() {
        // A directory made at the binary file's path means the file cannot be opened for writing.
        // The text model must still load, with its one layer.
        new File(Environment.getExternalStorageDirectory(), "gl_copac.fii").mkdirs();
        OpenGLMPSScene scene = new OpenGLMPSScene("gl_copac.txt", context);
        assertEquals(1, layers(scene).size());
    }

    @Test
    public void layersReadFromTheBinaryFormSaveTheSameBytesAndAFailedWriteIsReported() throws Exception {
        OpenGLMPSScene scene = new OpenGLMPSScene("gl_expTest.fii", context, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The file layout is rebuilt here: an int object count, then for each object an int layer
        // count followed by each layer's own bytes. The result must equal the asset.
        out.writeInt(scene.sceneObjects.size());
        for (OpenGLMPSObject object : scene.sceneObjects) {
            out.writeInt(object.objectLayers.size());
            for (OpenGLMPSLayer layer : object.objectLayers)
                layer.saveDataToBinaryFile(context, "gl_expTest.fii", out);
        }
        assertArrayEquals(context.getAssets().open("gl_expTest.fii").readAllBytes(), bytes.toByteArray());

        // Every write to this stream throws, so saveDataToBinaryFile must let the IOException
        // reach the caller.
        OutputStream fullDisk = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        assertThrows(IOException.class, () -> layers(scene).get(0).saveDataToBinaryFile(context, "x.fii", new DataOutputStream(fullDisk)));
    }

    private static final String TRIANGLE = "3\nv 0 0 0\nv 1 0 0\nv 0 1 0\n1\nf 1 2 3 0\n0\n0\n";
    private static final String MATERIAL = "1\n0\ngrass.png 1\nempty 0\nempty 0\n";

    /**
     * Builds a map channel with three texture coordinates and one face. Only the first u changes,
     * which lets a test tell the channels apart.
     */
    private static String channel(float u) {
        return "1\n3\nt " + u + " 0 0\nt 1 0 0\nt 0 1 0\n1\ntf 1 2 3\n";
    }

    /**
     * Parses one object from text. Parsing also writes the object's binary form to out, so objects
     * built one after another share one stream in order.
     */
    private OpenGLMPSObject object(String text, DataOutputStream out) {
        return new OpenGLMPSObject(context, new BufferedReader(new StringReader(text)), "test.txt", out);
    }

    @Test
    public void objectsWithTwoOrNoMapChannelsOrNoFacesConvertAndReadBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Four objects go to the stream in order: one with two channels, one with none, one with
        // no vertices or faces, and one with a single channel.
        OpenGLMPSObject two = object("two\n" + TRIANGLE + "2\n" + channel(0.25f) + channel(0.75f) + MATERIAL, out);
        OpenGLMPSObject none = object("none\n" + TRIANGLE + "0\n" + MATERIAL, out);
        object("empty\n0\n0\n0\n0\n0\n" + MATERIAL, out);
        object("last\n" + TRIANGLE + "1\n" + channel(0.25f) + MATERIAL, out);
        // Diffuse channel 1 is the first of the two.
        assertEquals(0.25f, two.objectLayers.get(0).diffuseTextureCoords[0], 0f);
        // Without a channel, the coordinates are all zero: 6 floats, two for each of the
        // triangle's 3 vertices.
        assertArrayEquals(new float[6], none.objectLayers.get(0).diffuseTextureCoords, 0f);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The four objects are read back in the order they were written, and the empty one has no
        // layers. available() being 0 shows the reads used up exactly the bytes that were written.
        int[] layerCounts = new int[4];
        for (int i = 0; i < layerCounts.length; i++)
            layerCounts[i] = new OpenGLMPSObject(context, "test.fii", true, in).objectLayers.size();
        assertArrayEquals(new int[] {1, 1, 0, 1}, layerCounts);
        assertEquals(0, in.available());
    }

    @Test
    public void objectNamesAndTexturesPickTheShaders() {
        List<String> shaders = new ArrayList<String>();
        // The shader is chosen per layer, in the scene's layer order. The gl_copac model's single
        // layer gets "Tree".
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

    /**
     * The absolute get from index 0 copies the whole capacity, whatever the buffer's position is.
     */
    private static float[] floats(FloatBuffer buffer) {
        float[] values = new float[buffer.capacity()];
        buffer.get(0, values);
        return values;
    }
}
