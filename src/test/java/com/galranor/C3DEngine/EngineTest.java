/*
 * Drives the engine under Robolectric, with GlRecorder shadowing GL calls and recording them as
 * strings, on a 200×100 screen whose camera maps one unit to one pixel. The tests cover
 * scene-graph drawing and cloning, plane layout and resizing, draw calls, shader choice from
 * colour and alpha, picking, bounds, render to texture, the framebuffer target stack, and the
 * services. Renderer and ScreenSize are static, so the expected matrix depths and viewports rely
 * on setUp resetting them and on every draw restoring the stacks.
 */
package com.galranor.C3DEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.Matrix;

import com.galranor.C3DEngine.common.renderer.Renderer;
import com.galranor.C3DEngine.common.renderer.ShaderPrograms;
import com.galranor.C3DEngine.coreapi.buffer.BufferService;
import com.galranor.C3DEngine.coreapi.buffer.FrameBufferHandle;
import com.galranor.C3DEngine.coreapi.buffer.FrameBufferManager;
import com.galranor.C3DEngine.coreapi.event.EventListener;
import com.galranor.C3DEngine.coreapi.layout.LayoutService;
import com.galranor.C3DEngine.coreapi.primitives.ContainerNode;
import com.galranor.C3DEngine.coreapi.primitives.PlaneMesh;
import com.galranor.C3DEngine.coreapi.primitives.RenderObject;
import com.galranor.C3DEngine.coreapi.primitives.button.Button;
import com.galranor.C3DEngine.graphics.data.Color;
import com.galranor.C3DEngine.graphics.data.FrameBuffer;
import com.galranor.C3DEngine.graphics.data.Texture;
import com.galranor.C3DEngine.graphics.data.Transform;
import com.galranor.C3DEngine.util.ScreenSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class EngineTest {
    private GameEngine engine;

    /** As the README's renderer does in onSurfaceChanged: a 200×100 surface. */
    @Before
    public void setUp() {
        // A fresh engine for each test; Renderer and its stacks are static and carry over between
        // tests.
        engine = new GameEngine();
        ScreenSize.width = 200;
        ScreenSize.height = 100;
        // x runs from -100 to 100 and y from -50 to 50, so x scales by 0.01 and y by 0.02.
        engine.getCamera().setViewport(200, 100);
        // Cleared after setup, so only the test's own GL calls are recorded.
        GlRecorder.calls.clear();
    }

    private static float[] vertex(PlaneMesh mesh, int i) {
        Transform v = mesh.getVertexBuffer().get(i);
        return new float[] {v.x, v.y};
    }

    private static short[] indices(RenderObject object) {
        // Reads up to the limit, which is the filled part of the indices.
        short[] out = new short[object.getIndices().getIndexBuffer().limit()];
        for (int i = 0; i < out.length; i++) out[i] = object.getIndices().getIndexBuffer().get(i);
        return out;
    }

    @Test
    public void sceneGraphDrawsChildrenUnderTheNodeAndClones() {
        ContainerNode node = new ContainerNode(engine);
        PlaneMesh first = new PlaneMesh(engine, 40, 20), second = new PlaneMesh(engine, 10, 10);
        // addChild makes node the child's parent.
        node.addChild(first);
        node.addChild(second);
        assertEquals(2, node.getChildCount());
        assertSame(second, node.getChild(1));
        assertSame(node, first.getParent());

        node.getPosition().set(50, 10, 0);
        first.getPosition().set(20, 0, 0);
        // Drawing must leave the matrix stack at the same depth.
        int depth = Renderer.modelViewOffset;
        node.draw();
        assertEquals(depth, Renderer.modelViewOffset);
        // (50 + 20) / 100 and 10 / 50 under the 200×100 projection.
        assertEquals(0.7f, first.modelMatrix[12], 1e-5f);
        assertEquals(0.2f, first.modelMatrix[13], 1e-5f);
        // node on its own gives 50 × 0.01 = 0.5.
        assertEquals(0.5f, node.modelMatrix[12], 1e-5f);

        node.getScale().set(2, 3, 1);
        // A clone keeps position and scale, shares the material, gets its own geometry, and
        // becomes the parent of the children.
        ContainerNode copy = (ContainerNode) node.clone();
        assertEquals(50, copy.getPosition().x, 0);
        assertEquals(3, copy.getScale().y, 0);
        assertSame(node.getMaterial(), copy.getMaterial());
        assertNotEquals(node.getGeometry(), copy.getGeometry());
        assertEquals(2, copy.getChildCount());
        assertSame(copy, first.getParent());
    }

    @Test
    public void planeMeshLaysOutAndResizesItsGrid() {
        // 2×1 cells give 3 × 2 = 6 vertices, numbered row by row from the bottom left.
        PlaneMesh inside = new PlaneMesh(engine, 100, 50, 2, 1, new Color(255, 255, 255, 255), true, true);
        assertEquals(6, inside.getVertexBuffer().size());
        assertArrayEquals(new float[] {-50, -25}, vertex(inside, 0), 0);
        assertArrayEquals(new float[] {50, 25}, vertex(inside, 5), 0);
        // Each cell is one quad, 0,1,4,3 for cell 0 and 1,2,5,4 for cell 1, split as FaceBuilder
        // does.
        assertArrayEquals(new short[] {0, 1, 4, 0, 4, 3, 1, 2, 5, 1, 5, 4}, indices(inside));
        assertEquals(1f, inside.getTexCoordBuffer().getBuffer().get(10), 0); // u of vertex 5
        // Width 200 moves the outer columns to ±100, while y stays at ±25.
        inside.setWidth(200);
        assertArrayEquals(new float[] {-100, -25}, vertex(inside, 0), 0);
        assertArrayEquals(new float[] {100, 25}, vertex(inside, 5), 0);

        // With the sixth argument false the x order flips: vertex 0 sits at +50 and gets u 1.
        PlaneMesh mirrored = new PlaneMesh(engine, 100, 50, 2, 1, new Color(255, 255, 255, 255), false, true);
        assertArrayEquals(new float[] {50, -25}, vertex(mirrored, 0), 0);
        assertEquals(1f, mirrored.getTexCoordBuffer().getBuffer().get(0), 0); // u of vertex 0

        mirrored.setWidth(200);
        mirrored.setHeight(10);
        // Width 200 and height 10 on the flipped grid put x at 100, 0 and -100, and y at ±5.
        assertArrayEquals(new float[] {100, -5}, vertex(mirrored, 0), 0);
        assertArrayEquals(new float[] {0, -5}, vertex(mirrored, 1), 0);
        assertArrayEquals(new float[] {-100, 5}, vertex(mirrored, 5), 0);

        // The short constructor uses the flipped order with one cell, so vertices 0 and 3 are
        // opposite corners.
        PlaneMesh cell = new PlaneMesh(engine, 10, 10);
        cell.setWidth(20);
        cell.setHeight(40);
        // At 20×40, vertex 0 sits at (+10, -20).
        assertArrayEquals(new float[] {10, -20}, vertex(cell, 0), 0);
        assertArrayEquals(new float[] {-10, 20}, vertex(cell, 3), 0);

        // A resized plane is uploaded again on its next draw; an unchanged one is not.
        cell.draw();
        GlRecorder.calls.clear();
        cell.draw();
        assertEquals(0, GlRecorder.calls.stream().filter(c -> c.startsWith("bufferData")).count());
        cell.setWidth(30);
        cell.draw();
        // 48 bytes is 4 vertices × 3 floats × 4 bytes.
        assertTrue(GlRecorder.calls.contains("bufferData 48"));
    }

    @Test
    public void drawingUploadsTheMatrixAndDrawsWithBuffersOrArrays() {
        // The default plane has one cell: 2 triangles, 6 indices.
        PlaneMesh plane = new PlaneMesh(engine, 40, 20);
        plane.getMaterial().addTexture(new Texture(77));
        plane.getPosition().set(10, 0, 0);
        int depth = Renderer.modelViewOffset;
        plane.draw();
        float[] expected = new float[16], model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, 10, 0, 0);
        // The expected modelMatrix is the projection times translate(10, 0, 0), so its [12] is 10
        // × 0.01 = 0.1.
        Matrix.multiplyMM(expected, 0, Renderer.projectionMatrix, 0, model, 0);
        assertArrayEquals(expected, plane.modelMatrix, 1e-6f);
        assertEquals(depth, Renderer.modelViewOffset);
        // The material's first texture is bound by its GL name.
        assertTrue(GlRecorder.calls.contains("bindTexture 77"));
        assertTrue(GlRecorder.calls.contains("drawElements buffer 6"));

        // 3×1 cells give 6 triangles and 18 indices, drawn from a client array when buffer objects
        // are off.
        PlaneMesh child = new PlaneMesh(engine, 40, 20, 3, 1);
        child.setUseBufferObjects(false);
        child.draw();
        assertTrue(GlRecorder.calls.contains("drawElements array 18"));
    }

    @Test
    public void applyColorChoosesTheProgramFromAlphaAndColours() {
        // With no vertex colours at its starting alpha, the object selects defaultProgram, built
        // on first use, so its programId is set.
        RenderObject plain = new RenderObject(engine, 4, 2, true, false, false);
        plain.applyColor();
        assertSame(ShaderPrograms.defaultProgram, ShaderPrograms.current);
        assertNotEquals(0, ShaderPrograms.defaultProgram.programId);

        // 127.5 of 255 is half alpha, which switches to alphaProgram.
        plain.setAlpha(127.5f);
        plain.applyColor();
        assertSame(ShaderPrograms.alphaProgram, ShaderPrograms.current);

        // A PlaneMesh has vertex colours: plainProgram without a texture, vertexColorProgram with
        // one.
        PlaneMesh coloured = new PlaneMesh(engine, 10, 10);
        coloured.applyColor();
        assertSame(ShaderPrograms.plainProgram, ShaderPrograms.current);
        coloured.getMaterial().addTexture(new Texture(5));
        coloured.applyColor();
        assertSame(ShaderPrograms.vertexColorProgram, ShaderPrograms.current);

        // Under a red parent at half alpha, the constant colour is red, premultiplied by alpha.
        Renderer.save();
        // Alpha 255 leaves alphaScale at 1, while the red filter zeroes green and blue.
        Renderer.applyColor(255, new Color(255, 0, 0, 255));
        GlRecorder.calls.clear();
        // Half alpha times red 1 gives 0.5 for red and for alpha, and 0 for green and blue.
        plain.applyColor();
        // restore drops the red state so later draws don't inherit it.
        Renderer.restore();
        assertSame(ShaderPrograms.plainProgram, ShaderPrograms.current);
        assertEquals(Arrays.asList("color 0.5 0.0 0.0 0.5"), GlRecorder.calls);
    }

    @Test
    public void pickFindsTheTopmostInteractiveObject() {
        ContainerNode root = new ContainerNode(engine);
        Button under = new Button(engine, 40, 20), over = new Button(engine, 40, 20);
        PlaneMesh silent = new PlaneMesh(engine, 200, 100);
        // Children are added as silent, under, over, so the last child is topmost.
        for (RenderObject o : new RenderObject[] {silent, under, over}) {
            o.setSize(40, 20);
            root.addChild(o);
        }
        silent.setSize(200, 100);
        // over spans 10..50 px and under -20..20; silent spans -100..100 by -50..50.
        over.getPosition().set(30, 0, 0);
        root.draw();
        // Pick points are normalised device coordinates times the screen size: twice the pixels.
        assertSame(over, root.pick(50, 0, false));
        // Pick 50 is pixel 25, which only over covers; -30 is pixel -15, which lies only in under.
        assertSame(under, root.pick(-30, 0, false));
        // (-150, 80) is pixel (-75, 40); only silent covers it, and silent has no listener.
        assertNull(root.pick(-150, 80, false));
        assertSame(under, under.pick(-10, 5, false));
        // The same point with the third argument true gives null.
        assertNull(under.pick(-10, 5, true));

        silent.setListener(new EventListener() {});
        // A listener makes silent pickable.
        assertSame(silent, root.pick(-150, 80, false));
        ReflectionHelpers.setField(RenderObject.class, over, "interactive", false);
        // Pixel 15 lies in both Buttons; over is no longer interactive, so under is found.
        assertSame(under, root.pick(30, 0, false));
        ReflectionHelpers.setField(RenderObject.class, under, "visible", false);
        // The invisible under is skipped too, leaving silent beneath.
        assertSame(silent, root.pick(30, 0, false));
    }

    @Test
    public void computeBoundsTakesChildrenOrVertices() {
        ContainerNode node = new ContainerNode(engine);
        PlaneMesh child = new PlaneMesh(engine, 40, 20);
        child.getPosition().set(100, 0, 0);
        node.addChild(child);
        // The child at x 100 with half-width 20 ends at 120, and y spans ±10.
        node.setUnitBounds();
        assertArrayEquals(new float[] {0, -10, 120, 10},
                new float[] {node.getMinX(), node.getMinY(), node.getMaxX(), node.getMaxY()}, 0);

        // Factors 2, 1, 1 double the ±20 half-width to ±40.
        child.computeBounds(2, 1, 1);
        assertArrayEquals(new float[] {-40, -10, 40, 10},
                new float[] {child.getMinX(), child.getMinY(), child.getMaxX(), child.getMaxY()}, 0);
    }

    @Test
    public void renderToTextureDrawsCentredAndRestores() {
        PlaneMesh plane = new PlaneMesh(engine, 40, 20);
        // Bounds of 40×20 from the origin set the size of the target.
        plane.setBounds(0, 0, 0, 40, 20, 0);
        plane.getPosition().set(5, 6, 0);
        float[] screenProjection = Renderer.projectionMatrix.clone();

        FrameBuffer texture = plane.renderToTexture();
        assertEquals(40, texture.width);
        assertEquals(20, texture.height);
        assertNotEquals(0, texture.framebufferId);
        // Centred in a 40×20 target: the bounds' centre (20, 10) is moved to the origin.
        assertEquals(-1f, plane.modelMatrix[12], 1e-6f);
        // The target projection scales x by 2/40 = 0.05, so -20 × 0.05 = -1, and y by 0.1, so -10
        // × 0.1 = -1.
        assertEquals(-1f, plane.modelMatrix[13], 1e-6f);
        // The target texture is attached to the framebuffer.
        assertTrue(GlRecorder.calls.contains("attach " + texture.textureId));
        assertEquals("viewport 40x20", GlRecorder.calls.stream().filter(c -> c.startsWith("viewport")).findFirst().get());
        // The screen viewport from ScreenSize is restored last.
        assertEquals("viewport 200x100", GlRecorder.calls.get(GlRecorder.calls.size() - 1));
        // Position is back to (5, 6), and the screen projection is back in place.
        assertEquals(5, plane.getPosition().x, 0);
        assertEquals(6, plane.getPosition().y, 0);
        assertArrayEquals(screenProjection, Renderer.projectionMatrix, 0);

        // Unchanged bounds reuse the same FrameBuffer.
        assertSame(texture, plane.renderToTexture());
        plane.setBounds(0, 0, 0, 20, 20, 0);
        // A new width releases the old target, setting its framebufferId to 0, and makes one 20
        // wide.
        FrameBuffer smaller = plane.renderToTexture();
        assertEquals(0, texture.framebufferId);
        assertEquals(20, smaller.width);
    }

    @Test
    public void frameBufferManagerStacksTargets() {
        FrameBufferManager manager = engine.getBufferManager();
        // createBuffer returns a handle that has a framebuffer name.
        FrameBufferHandle handle = manager.createBuffer(64, 32);
        assertNotEquals(0, handle.framebufferId);
        FrameBuffer outer = engine.getFrameBufferPool().create(64, 32, false);
        FrameBuffer inner = engine.getFrameBufferPool().create(64, 32, true);

        manager.beginRender(handle, outer);
        manager.pushTarget(handle, inner);
        GlRecorder.calls.clear();
        // Popping inner re-attaches outer's texture and issues no other call.
        manager.pop();
        assertEquals(Arrays.asList("attach " + outer.textureId), GlRecorder.calls);
        // endRender returns to the 200×100 screen viewport.
        manager.endRender();
        assertEquals("viewport 200x100", GlRecorder.calls.get(GlRecorder.calls.size() - 1));
        manager.deleteBuffer(handle);

        // With the stack now empty, pop throws IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, manager::pop);
    }

    @Test
    public void servicesStartAndRefuseBinding() {
        // Both services start but return null from onBind, so neither can be bound.
        assertNull(Robolectric.setupService(LayoutService.class).onBind(new Intent()));
        assertNull(Robolectric.setupService(BufferService.class).onBind(new Intent()));
    }
}
