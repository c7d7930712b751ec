/*
 * Holds one drawable mesh: its vertex and index data, material, position, rotation and scale, and
 * the OpenGL buffer ids made from that data. draw() runs onPreDraw, drawGeometry and onPostDraw;
 * drawGeometry picks a shader from the current color, folds position, rotation and scale into the
 * renderer's matrix, then issues the draw. Vertex buffer objects are built the first time the
 * object is drawn and are used when both the device and this object allow them; otherwise client
 * arrays are drawn. uploadMatrix saves the last combined matrix, and containsPoint and pick use it
 * to hit-test screen points against the object's local bounds rectangle. renderToTexture briefly
 * moves the object to the origin and draws it into a pooled frame buffer.
 */
package com.galranor.C3DEngine.coreapi.primitives;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galranor.C3DEngine.GameEngine;
import com.galranor.C3DEngine.common.renderer.Renderer;
import com.galranor.C3DEngine.common.renderer.ShaderPrograms;
import com.galranor.C3DEngine.common.shader.Shader;
import com.galranor.C3DEngine.common.shader.ShaderProgram;
import com.galranor.C3DEngine.coreapi.buffer.FrameBufferHandle;
import com.galranor.C3DEngine.coreapi.event.EventListener;
import com.galranor.C3DEngine.coreapi.primitives.button.Button;
import com.galranor.C3DEngine.coreapi.scene.node.Renderable;
import com.galranor.C3DEngine.coreapi.scene.owner.OwnerRef;
import com.galranor.C3DEngine.graphics.data.AttributeBuffer;
import com.galranor.C3DEngine.graphics.data.Color;
import com.galranor.C3DEngine.graphics.data.FrameBuffer;
import com.galranor.C3DEngine.graphics.data.Geometry;
import com.galranor.C3DEngine.graphics.data.Geometry2;
import com.galranor.C3DEngine.graphics.data.Material;
import com.galranor.C3DEngine.graphics.data.TexCoordBuffer;
import com.galranor.C3DEngine.graphics.data.Texture;
import com.galranor.C3DEngine.graphics.data.Transform;
import com.galranor.C3DEngine.util.DeviceCaps;
import com.galranor.C3DEngine.util.ScreenSize;
import com.galranor.C3DEngine.vos.DrawMode;
import com.galranor.C3DEngine.vos.ShadeMode;

import java.nio.Buffer;

/**
 * A renderable object holding its geometry, material, transforms and OpenGL buffers.
 * */
public class RenderObject implements Renderable {
    /**
     * Engine that supplies the scene manager, buffer manager and frame buffer pool used by
     * refresh, applyColor and renderToTexture.
     */
    private GameEngine engine;
    //::::::::::::::::::::::::::::::::::::Structs::::::::::::::::::::::::::::::::::

    public float[]  screenTopLeft       =   new float[4],
                    screenTopRight      =   new float[4],
                    screenBottomLeft    =   new float[4],
                    screenBottomRight   =   new float[4],
                    modelMatrix         =   new float[16],
                    localTopLeft        =   new float[4],
                    localTopRight       =   new float[4],
                    localBottomLeft     =   new float[4],
                    localBottomRight    =   new float[4];
    /** 2D vector */
    public static class Vector2 {
        /**
         * Plain mutable pair; containsPoint reuses the four instances below instead of allocating
         * on each hit test.
         */
        public float xCoord, yCoord;

        /**  Sets the vector to the given x and y coordinates */
        public void set(float x, float y) {
            this.xCoord = x;
            this.yCoord = y;
        }

        /** The cross product z-component of vector u and vector v */
        public static float cross(Vector2 u, Vector2 v) {
            // For u=(1,0) and v=(0,1) this gives 1*1-0*0=1, and swapping the arguments gives -1,
            // so the sign tells on which side of u the vector v lies.
            return u.xCoord * v.yCoord - u.yCoord * v.xCoord;
        }
    }

    /**
     * Scratch vectors that containsPoint overwrites with the touch point relative to each
     * projected corner; they hold nothing between calls.
     */
    public Vector2  pointA          =   new Vector2(),
                    pointB          =   new Vector2(),
                    pointC          =   new Vector2(),
                    pointD          =   new Vector2();
    //:::::::::::::::::::::::::::::::::::::End::::::::::::::::::::::::::::::::::::::

    private Transform position = new Transform(0.0f, 0.0f, 0.0f);
    /**
     * Rotation angles in the units Renderer.rotate expects, applied about X, then Y, then Z in
     * uploadMatrix; scale starts at 1 on each axis so a new object keeps its mesh size.
     */
    private Transform rotation = new Transform(0.0f, 0.0f, 0.0f),
                      scale    = new Transform(1.0f, 1.0f, 1.0f);
    protected Geometry2 geometry;
    protected Geometry indices;
    protected Material material;
    private Color colorFilter = null;
    public  OwnerRef owner;        // the object that owns this object
    /**
     * Opacity on a 0 to 255 scale; applyColor divides it by 255, so the default 255 draws fully
     * opaque.
     */
    protected float alpha = 255.0f;
    private ShadeMode  shadeMode = ShadeMode.SMOOTH;
    private DrawMode drawMode = DrawMode.TRIANGLES;
    private float pixelScale = 1.0f;
    private float lineWidth = 3.0f;
    private int indexCount;
    private int renderCount = 0;
    private boolean visible = true;
    private boolean matrixDirty = false;
    private boolean clipped = false;
    private boolean boundsValid = false;
    public boolean fitToScreen = true;
    public boolean showBorder = false;
    /**
     * Shared by all instances and increased once for each object whose buffers createBuffers
     * builds.
     */
    static protected int bufferCount;

    private boolean textureEnabled = true;
    private boolean cullingDisabled = false;
    private boolean selected = false;
    private boolean depthTest = true;
    private boolean texCoordBufferDirty = false;
    private boolean indexBufferDirty = false;
    private boolean vertexBufferDirty = false;
    protected boolean hasTextures = false;
    private boolean outlined = false;
    private boolean verticesDirty = false;
    private boolean useBufferObjects = true;
    private boolean doubleSided = false;
    private boolean pickable = false;
    private boolean wireframe = false;
    private boolean normalsEnabled = true;
    private boolean hitTestAlways = true;

    /**
     * Static, so every instance shares these two holders while renderToTexture saves and restores
     * its position and rotation.
     */
    private static Transform savedPosition = new Transform();
    private static Transform savedRotation = new Transform();

    /**
     * Off-screen target kept between renderToTexture calls and reused while its width and height
     * still match.
     */
    private FrameBuffer frameBuffer;
    // OpenGL data
    private int     vertexBufferId,indexBufferId,texCoordBufferId;
    private EventListener  listener = null;
    private ContainerNode parent;

    private boolean drawable = true, interactive = true;

    private Shader  shader;
    private boolean useCustomShader = false;

    /**
     * Creates a renderable object with newly allocated vertex data and index data
     * @param numVertices  Number of vertices
     * @param vertexIndices Number of vertex indices
     * @param useTextures Use of textures
     * @param hasColors Use of vertex colors
     * @param calculateNormals If normals are calculated
     */
    public RenderObject(GameEngine engine,
                        int numVertices, int vertexIndices,
                        Boolean useTextures, Boolean hasColors,
                        Boolean calculateNormals) {
        // Each constructor starts with zeroed buffer ids, so the first draw on the buffer-object
        // path builds them through createBuffers.
        this.engine= engine;
        //prepare renderable
        resetBufferIds();
        // used for drawing graphics
        geometry                =   new Geometry2(numVertices, useTextures, hasColors, calculateNormals);
        // The index count given here sizes the index data; drawing reads it as unsigned shorts, so
        // index values must stay within 0 to 65535.
        indices                 =   new Geometry(vertexIndices);
        material                =   new Material();
        initHomogeneousCoords();
    }

    /**
     * Creates a renderable object from already loaded vertex data, index data and material
     * @param geometry Vertex data
     * @param indices Vertex indices
     * @param material Material of the object
     */
    public RenderObject(GameEngine engine, Geometry2 geometry,
                        Geometry indices,
                        Material material) {
        // Takes the given geometry, indices and material by reference, so changes made through
        // those objects show up in this one.
        this.engine= engine;
        //prepare renderable
        resetBufferIds();
        // used for drawing graphics
        this.geometry           =   geometry;
        this.indices            =   indices;
        this.material           =   material;
        initHomogeneousCoords();
    }

    public GameEngine getEngine() {
        return engine;
    }

    /** Sets the w component of the local corner points */
    private void initHomogeneousCoords() {
        // A w of 1 makes Matrix.multiplyMV apply the translation part of modelMatrix when
        // containsPoint projects the corners.
        localTopLeft[3]     =   1.0f;
        localTopRight[3]    =   1.0f;
        localBottomLeft[3]  =   1.0f;
        localBottomRight[3] =   1.0f;
    }

    /** Render this object to an off-screen surface */
    public FrameBuffer renderToTexture() {
        // Width and height come from the local bounds and are truncated to whole pixels, so bounds
        // from -1.5 to 1.5 give a width of 3.
        int renderWidth         =   getWidth();
        int renderHeight        =   getHeight();
        // These are twice the bounds center; for minX=-2 and maxX=6, centerx is 4 and the object
        // is moved to x=-2 below, which puts its middle on the origin.
        float centerx           =   getMaxX() + getMinX();
        float centery           =   getMaxY() + getMinY();
        // Position and rotation are changed for this pass only, so they are copied out first and
        // put back after endRender.
        savedPosition.set(getPosition());
        savedRotation.set(getRotation());
        // A buffer handle is made on each call and deleted once rendering ends, while the frame
        // buffer itself is kept.
        FrameBufferHandle handle=   getEngine().getBufferManager().createBuffer(renderWidth, renderHeight);
        // A cached target with other dimensions is handed back to the pool before a new one is
        // requested.
        if (frameBuffer != null && (frameBuffer.width != renderWidth || frameBuffer.height != renderHeight)) {
            releaseFrameBuffer();
        }

        //(re)create FBOs if necessary
        if (frameBuffer == null || frameBuffer.framebufferId == 0) {
            // A null target or an id of 0 means no usable frame buffer exists yet, so the pool is
            // asked for one of the bounds size.
            frameBuffer = getEngine().getFrameBufferPool().create(renderWidth, renderHeight, false);
        }

        //set the framebuffer as render target
        getEngine().getBufferManager().beginRender(handle, frameBuffer);
        //center the object
        getPosition().set(-centerx / 2, -centery / 2, 0);
        // The push and pop keep the transforms that uploadMatrix folds into the shared model-view
        // matrix out of whatever is drawn next.
        Renderer.pushMatrix();
        draw();  // render stuff
        Renderer.popMatrix();
        getEngine().getBufferManager().endRender();
        getEngine().getBufferManager().deleteBuffer(handle);
        // Restoring after deleteBuffer leaves the object where it was before the call, with the
        // same position and rotation.
        getPosition().set(savedPosition);
        getRotation().set(savedRotation);
        return frameBuffer;
    }

    /**
     * Truncating casts; a span under one unit gives 0.
     */
    private int getWidth()  {return (int) (getMaxX() - getMinX());}
    private int getHeight() {return (int) (getMaxY() - getMinY());
    }

    private void releaseFrameBuffer() {
        // Only a target with a nonzero id is handed back to the pool.
        if (frameBuffer != null && frameBuffer.framebufferId != 0)
            getEngine().getFrameBufferPool().release(frameBuffer);
    }

    /**
     * Called after each buffer upload and culling change so the scene is marked for another frame.
     */
    public void refresh() {engine.getSceneManager().invalidate();}

    public Geometry2 getGeometry() {
        return geometry;
    }

    public Geometry getIndices() {
        return indices;
    }

    /** Get this object's material */
    public Material getMaterial() {
        return material;
    }

    /** Determines whether this object is drawable or invisible */
    public boolean isDrawable() {
        return drawable;
    }

    /** True if face culling is disabled */
    public boolean isCullingDisabled() {
        return cullingDisabled;
    }
    /** If true, face culling is disabled */
    public void setCullingDisabled(boolean disabled) {
        this.cullingDisabled = disabled;
        refresh();
    }

    /** Returns true if an objects texturing is enabled */
    public boolean isTextureEnabled() {return textureEnabled;}

    /** Drawing mode for this object (lines, triangles, etc.) */
    public DrawMode getDrawMode() {return drawMode;}

    /** Get this render objects vertex buffer */
    public AttributeBuffer getVertexBuffer() {return geometry.getVertexBuffer();}

    public TexCoordBuffer getTexCoordBuffer() {return geometry.getTexCoordBuffer();}

    public boolean hasTexCoords() {return geometry.hasTexCoords();}

    public boolean hasColors()    {return geometry.hasColors();}

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public Color getColorFilter() {
        return colorFilter;
    }

    /** Returns the position of this object */
    public Transform getPosition()  { return position;  }

    public Transform getRotation()  { return rotation;  }

    public Transform getScale()     { return scale;     }

    public ContainerNode getParent() { return parent;    }

    public void setParent(ContainerNode parent) {
        this.parent = parent;
    }
    /*----------------------------------------------------------------------- */
    /** -----------------------------  Render interface  ------------------------------ */
    /*----------------------------------------------------------------------- */
    public void draw() {
        // A non-drawable object skips both hooks as well as the geometry.
        if (!drawable) return;    // do we want to draw the object?
        onPreDraw();
        drawGeometry();
        onPostDraw();
    }

    public void updateTextureFlag() {
        // Recomputed on every applyColor, so textures added to or removed from the material take
        // effect on the next draw.
        hasTextures = getMaterial().getTextureCount() > 0;
    }

    public void drawGeometry() {
        // The order matters: applyColor selects the program, uploadMatrix writes that program's
        // matrix uniform, and drawVertices reads its attribute slots from ShaderPrograms.current.
        applyColor();
        uploadMatrix();
        drawVertices();
    }

    /** Selects the correct shader based on current color and texture settings */
    public void applyColor() {
        // Registers the object with the scene manager on each draw, before the texture flag and
        // color state are read.
        engine.getSceneManager().add(this);
        updateTextureFlag();
        Renderer.ColorState color= Renderer.getColor();
        // Object opacity times the renderer's alpha scale; alpha 127.5 with scale 1 gives 0.5.
        float cAlpha = (alpha / 255) * color.alphaScale;
        float r,g,b,a;
        // With no filter the renderer color is used as is; with one, each channel is the product,
        // so a filter red of 0.5 on a white color gives red 0.5.
        if (colorFilter==null){
            r=color.red;
            g=color.green;
            b=color.blue;
            a=color.alpha;
        }
        else {
            r = colorFilter.red * color.red;
            g = colorFilter.green * color.green;
            b = colorFilter.blue * color.blue;
            a = colorFilter.alpha * color.alpha;
        }
        // A custom shader overrides every built-in choice, and none of the color values are sent
        // to it.
        if (useCustomShader) ShaderPrograms.use(shader);
        else if (r == 1 && g == 1 && b == 1 && a == 1 && !hasColors()) { // no color filter, write opaque pixels
            // White, fully opaque color with no vertex colors takes the default program; any
            // cAlpha other than 1, such as 0.5, takes the alpha program and passes cAlpha as a
            // constant attribute.
            if (cAlpha != 1)  {       // write pixels with alpha
                ShaderPrograms.use(ShaderPrograms.alphaProgram);
                GLES20.glVertexAttrib1f(ShaderPrograms.alphaProgram.alphaAttr, cAlpha);
            }
            else
                ShaderPrograms.use(ShaderPrograms.defaultProgram);
        }
        else { // color filter, per vertex colors and/or textures
            // Textured objects take the vertex color program and untextured ones the plain
            // program; the color attribute is then fed from per-vertex data or from one constant.
            ShaderProgram program= hasTextures?ShaderPrograms.vertexColorProgram:ShaderPrograms.plainProgram;
            ShaderPrograms.use(program);
            // Per-vertex colors are read from the start of the color buffer as four floats each,
            // so the filter and object alpha are not applied to them here.
            if (hasColors()) {
                ((Buffer) getGeometry().getColorBuffer().getBuffer()).position(0);
                GLES20.glEnableVertexAttribArray(program.colorAttr);
                GLES20.glVertexAttribPointer(program.colorAttr, 4, GLES20.GL_FLOAT, false, 0,getGeometry().getColorBuffer().getBuffer());
            } else {
                // The constant color is premultiplied by its alpha: with a=0.8 and cAlpha=0.5, a
                // becomes 0.4 and red 1 is sent as 0.4.
                a *= cAlpha;
                GLES20.glVertexAttrib4f(program.colorAttr, r * a, g * a, b * a, a);
            }
        }
        // Culling is set explicitly on each draw because the GL state may have been left by
        // another object.
        if (isCullingDisabled())GLES20.glDisable(GLES20.GL_CULL_FACE);
        else                    GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    /** Calculates and uploads the OpenGL matrix */
    public void uploadMatrix()
    {
        // Folds the object's transforms into the renderer's current model-view matrix, so they add
        // onto whatever parent transforms are already there.
        Renderer.translate(position.x, position.y, position.z);
        Renderer.rotate(rotation.x, 1, 0, 0);
        Renderer.rotate(rotation.y, 0, 1, 0);
        Renderer.rotate(rotation.z, 0, 0, 1);
        Renderer.scale(scale.x, scale.y, scale.z);
        // The model-view matrix is read at modelViewOffset because the renderer keeps it at an
        // offset rather than at index 0.
        Matrix.multiplyMM(Renderer.resultMatrix, 0, Renderer.projectionMatrix,
                0, Renderer.modelViewMatrix, Renderer.modelViewOffset);

        // This copy of projection times model-view is what containsPoint uses, so hit tests
        // reflect the most recent draw of the object.
        System.arraycopy(Renderer.resultMatrix, 0, modelMatrix, 0, 16);
        GLES20.glUniformMatrix4fv(ShaderPrograms.current.matrixUniform, 1, false, Renderer.resultMatrix, 0);
    }

    /** Draws the vertex buffer and index buffer */
    @SuppressLint("NewApi")
    public void drawVertices()
    {
        // Buffer-object path: needs device support and the per-object flag; otherwise vertex and
        // index data are passed from client memory.
        if (canUseBufferObjects()){                                           //buffer object drawing
            // An empty vertex list draws nothing and does not create buffers.
            if (getVertexBuffer().size()==0)return;
            // Buffers are built lazily on the first draw, which needs a current GL context.
            if (vertexBufferId==0)createBuffers();
            // hasTextures is true only when the material has at least one texture, so textures
            // and their coordinates are bound only then.
            if (hasTextures)bindTexture();
            //use vbo
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
            // Offset 0 while the buffer is bound makes the attribute read from the start of the
            // vertex buffer object, three floats per vertex.
            GLES20.glEnableVertexAttribArray(ShaderPrograms.current.positionAttr);
            GLES20.glVertexAttribPointer(ShaderPrograms.current.positionAttr,
                    3,GLES20.GL_FLOAT, false, 0, 0);
            // unbind vbo
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
            //draw index array
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            // Draws indexCount unsigned short indices, the count recorded by the last
            // uploadIndexBuffer.
            GLES20.glDrawElements(getDrawMode().getValue(), indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
            //clean up
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glDisableVertexAttribArray(ShaderPrograms.current.positionAttr);
            GLES20.glDisableVertexAttribArray(ShaderPrograms.current.texCoordAttr);
            if (hasColors())
                GLES20.glDisableVertexAttribArray(((ShaderProgram) ShaderPrograms.current).colorAttr);
        }
        else {                                                  //standard drawing which not used buffer object
            // Client-array path; the vertex buffer is rewound so GL reads from its first float.
            if (getVertexBuffer().size()==0)return;
            // Texture coordinates come from the geometry's client buffer here, not from a buffer
            // object.
            if (hasTextures)bindTextureCoords();
            ((Buffer) getGeometry().getVertexBuffer().getBuffer()).position(0);
            GLES20.glEnableVertexAttribArray(ShaderPrograms.current.positionAttr);
            GLES20.glVertexAttribPointer(ShaderPrograms.current.positionAttr,
                    3, GLES20.GL_FLOAT, false, 0, getGeometry().getVertexBuffer().getBuffer());
            // Despite its name this value is multiplied by 3 below, so 4 triangles give 12
            // indices; that count fits triangle lists.
            int numIndices=getIndices().getTriangleCount();
            ((Buffer) getIndices().getIndexBuffer()).position(0);
            // The index buffer was rewound just before, so drawing starts at its first index.
            GLES20.glDrawElements(getDrawMode().getValue(), numIndices * 3, GLES20.GL_UNSIGNED_SHORT,
                    getIndices().getIndexBuffer());
            GLES20.glDisableVertexAttribArray(ShaderPrograms.current.positionAttr);
            GLES20.glDisableVertexAttribArray(ShaderPrograms.current.texCoordAttr);
            if (hasColors())
                GLES20.glDisableVertexAttribArray(((ShaderProgram) ShaderPrograms.current).colorAttr);
        }
    }

    /** Binds the current texture */
    @SuppressLint("NewApi")
    public void bindTexture()
    {
        // Only texture unit 0 and the material's first texture are used.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // A texture is bound only when the geometry has coordinates, texturing is on and the
        // material holds a texture; otherwise unit 0 is unbound.
        if (hasTexCoords()&&isTextureEnabled()&&getMaterial().getTextureCount()>0){
            Texture texture=getMaterial().getTexture(0);
            if (texture!=null) GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.handle.id);
            else GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Coordinates are attached only if createBuffers made a tex-coord buffer, which it
            // does only when texturing was enabled at that time.
            if (texCoordBufferId!=0){
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
                GLES20.glVertexAttribPointer(ShaderPrograms.current.texCoordAttr,
                        2, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glEnableVertexAttribArray(ShaderPrograms.current.texCoordAttr);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
            }
        }
        else GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void bindTextureCoords()
    {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Same checks as bindTexture, but the two floats per vertex are read straight from the
        // rewound client buffer.
        if (hasTexCoords()&&isTextureEnabled()&&getMaterial().getTextureCount() > 0) {
            Texture texture = getMaterial().getTexture(0);
            if (texture != null)GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.handle.id);
            else  GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            ((Buffer) getGeometry().getTexCoordBuffer().getBuffer()).position(0);
            // Uses the current program's slot, so it must run after applyColor has selected that
            // program.
            GLES20.glVertexAttribPointer(ShaderPrograms.current.texCoordAttr, 2, GLES20.GL_FLOAT,
                    false, 0, getGeometry().getTexCoordBuffer().getBuffer());
            GLES20.glEnableVertexAttribArray(ShaderPrograms.current.texCoordAttr);
        }
        else GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
    /*-------------------------------------------------------------------------- */
    /** ----------------------------   Buffer Object    ---------------------------------- */
    /*-------------------------------------------------------------------------- */
    /** Returns true if we can use Vertex Buffer Objects and user defined the object
     * should use them */
    public boolean canUseBufferObjects(){
        // Both must hold: the device flag in DeviceCaps and this object's own setting.
        return useBufferObjects && DeviceCaps.bufferObjectsSupported;
    }
    public void setUseBufferObjects(Boolean t){
        useBufferObjects=t;
    }
    /** Resets OpenGL buffer id's */
    public void resetBufferIds()
    {
        // Zero means no buffer object, and drawVertices and createBuffers read it that way.
        vertexBufferId = 0;
        indexBufferId = 0;
        texCoordBufferId = 0;
    }

    /** Uploads the vertex array into its buffer object */
    public void uploadVertexBuffer()
    {
        ((Buffer) getVertexBuffer().getBuffer()).position(0);
        // Size in bytes is the float count times 4, so 12 floats upload as 48 bytes; the whole
        // capacity is sent, not just the filled part.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                getGeometry().getVertexBuffer().getBuffer().capacity()*4,
                getGeometry().getVertexBuffer().getBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
        refresh();
        vertexBufferDirty=false;
    }

    public void uploadTexCoordBuffer()
    {
        ((Buffer) getGeometry().getTexCoordBuffer().getBuffer()).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
        // Two-float coordinates at 4 bytes each; 8 floats give 32 bytes.
        int size= getGeometry().getTexCoordBuffer().getBuffer().capacity()*4;
        // An exception thrown by the upload is printed and execution continues, so the buffer is
        // unbound and the dirty flag cleared anyway.
        try {
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,size,
                    getGeometry().getTexCoordBuffer().getBuffer(), GLES20.GL_STATIC_DRAW);
        } catch (Exception e){
            e.printStackTrace();
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
        refresh();
        texCoordBufferDirty=false;
    }
    /** Uploads the index array into its buffer object */
    public void uploadIndexBuffer()
    {
        // The draw count is the buffer's limit, while the upload below sends its full capacity at
        // 2 bytes per short; with capacity 12 and limit 6, 24 bytes go up and 6 indices are drawn.
        indexCount= getIndices().getIndexBuffer().limit();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        ((Buffer) getIndices().getIndexBuffer()).position(0);
        // The buffer is rewound first so GL copies from index 0.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,
                getIndices().getIndexBuffer().capacity() * 2,
                getIndices().getIndexBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        refresh();  // tell the scene to redraw
        indexBufferDirty=false;
    }

    /**  Creates OpenGL vertex and index buffers */
    public void createBuffers(){
        // Runs once per set of ids; nothing happens while a vertex buffer id is nonzero.
        if (vertexBufferId==0) {
            bufferCount++;
            // One-element array reused for each glGenBuffers call, with the id copied out before
            // the next call.
            int[] handle = new int[1];
            // create buffer for vertices
            GLES20.glGenBuffers(1, handle, 0);
            vertexBufferId = handle[0];
            uploadVertexBuffer();

            // No tex-coord buffer is made when the geometry lacks coordinates or texturing is off,
            // so enabling texturing later does not add one.
            if (hasTexCoords() && isTextureEnabled()){
                GLES20.glGenBuffers(1, handle, 0);
                texCoordBufferId = handle[0];
                uploadTexCoordBuffer();
            }
            // create buffer for indices
            GLES20.glGenBuffers(1, handle, 0);
            // Index upload comes last and records indexCount for drawVertices.
            indexBufferId = handle[0];
            uploadIndexBuffer();
        }
    }
    /*--------------------------------------------------------------------------*/
    /** ------------------------  Collision and touch test object  ---------------------- */
    /*--------------------------------------------------------------------------*/
    /** Tests if a point hits this object */
    public boolean containsPoint(float x, float y){
        // Bounds are rebuilt from the vertices when the matrix is flagged dirty; otherwise the
        // last local corners are used.
        if (isMatrixDirty())   setUnitBounds();

        // transform vectors
        Matrix.multiplyMV(screenTopLeft, 0, modelMatrix, 0, localTopLeft, 0);
        // Each local corner is carried through the matrix saved by uploadMatrix into clip space.
        Matrix.multiplyMV(screenTopRight, 0, modelMatrix, 0, localTopRight, 0);
        Matrix.multiplyMV(screenBottomLeft, 0, modelMatrix, 0, localBottomLeft, 0);
        Matrix.multiplyMV(screenBottomRight, 0, modelMatrix, 0, localBottomRight, 0);
        //normalize screen coords
        float sx1=screenTopLeft[0]/screenTopLeft[3]* ScreenSize.width;
        // Dividing by w gives normalized coordinates, which are then multiplied by the screen
        // size; a corner at x/w=0.5 on a 1080-wide screen maps to 540.
        float sy1=screenTopLeft[1]/screenTopLeft[3]*ScreenSize.height;
        float sx2=screenTopRight[0]/screenTopRight[3]*ScreenSize.width;
        float sy2=screenTopRight[1]/screenTopRight[3]*ScreenSize.height;
        float sx3=screenBottomLeft[0]/screenBottomLeft[3]*ScreenSize.width;
        float sy3=screenBottomLeft[1]/screenBottomLeft[3]*ScreenSize.height;
        float sx4=screenBottomRight[0]/screenBottomRight[3]*ScreenSize.width;
        float sy4=screenBottomRight[1]/screenBottomRight[3]*ScreenSize.height;
        // convert to relative points
        pointA.set(x - sx1, y - sy1);
        // Each point is the touch position minus a projected corner; the signs of their cross
        // products show on which side of each edge the touch falls.
        pointB.set(x - sx2, y - sy2);
        pointC.set(x - sx3, y - sy3);
        pointD.set(x - sx4, y - sy4);
        // First triangle: top-left, top-right, bottom-left; the point is inside when all three
        // cross products share a sign.
        float cross1 = Vector2.cross(pointA, pointB);
        float cross2 = Vector2.cross(pointB, pointC);
        float cross3 = Vector2.cross(pointC, pointA);
        // Only negative signs count for a single-sided object, so a face turned away from the
        // viewer is not hit.
        if (cross1 < 0 && cross2 < 0 && cross3 < 0)return true;
        // A double-sided object also accepts the opposite winding.
        if (doubleSided && cross1 > 0 && cross2  > 0 && cross3 > 0)return true;

        // Second triangle: top-right, bottom-left, bottom-right, which shares the diagonal with
        // the first; it is tested for positive signs.
        cross1 = Vector2.cross(pointB, pointC);
        cross2 = Vector2.cross(pointC, pointD);
        cross3 = Vector2.cross(pointD, pointB);
        // Together the two triangles cover the whole projected rectangle.
        if (cross1 > 0 && cross2 > 0 && cross3 > 0) return true;
        if (doubleSided && cross1 < 0 && cross2 < 0 && cross3 < 0)return true;
        return false;
    }

    /** Sets the local bounds to a rectangle of the given size centered on the origin */
    public void setSize(float localWidth, float localHeight)
    {
        // A 4 by 2 size gives bounds from (-2,-1) to (2,1).
        setBounds(-localWidth / 2, -localHeight / 2, 0,
                localWidth / 2, localHeight / 2, 0);
    }

    /** Defines the local bounds of this object */
    public void setBounds(float minx, float miny, float minz, float maxx, float maxy, float maxz)
    {
        // Each corner stores its x, y, z and a w of 1; top means maxy and left means minx.
        localTopLeft[0] = minx;
        localTopLeft[1] = maxy;
        localTopLeft[2] = minz;
        localTopLeft[3] = 1f;

        localTopRight[0] = maxx;
        localTopRight[1] = maxy;
        localTopRight[2] = minz;
        localTopRight[3] = 1f;

        localBottomLeft[0] = minx;
        localBottomLeft[1] = miny;
        localBottomLeft[2] = minz;
        localBottomLeft[3] = 1f;

        localBottomRight[0] = maxx;
        localBottomRight[1] = miny;
        localBottomRight[2] = minz;
        localBottomRight[3] = 1f;
    }
    /**
     * The minimum and maximum are read back from corners that setBounds filled, so they are only
     * meaningful after setBounds or computeBounds.
     */
    public float getMinX(){return localTopLeft[0];}

    public float getMinY(){return localBottomLeft[1];}

    public float getMaxX(){return localTopRight[0];}

    public float getMaxY(){return localTopLeft[1];}

    /** Computes the local bounds from the children and the vertices, scaled per axis */
    public void computeBounds(float scalex, float scaley, float scalez){
        // Extremes start at zero, so child-only bounds always include the origin.
        float minx = .0f, miny = .0f,minz = .0f,maxx = .0f,maxy = .0f,maxz = .0f;

        // Set before the child loop, so a child that reaches this object again finds its bounds
        // marked valid and does not recompute them.
        boundsValid=true;
        // Only containers gather child bounds.
        int count  =this instanceof ContainerNode ?((ContainerNode) this).getChildren().size(): 0;
        // Only a ContainerNode gathers child bounds; any other object gets a count of 0.
        if (count > 0){
            ContainerNode n=(ContainerNode) this;
            // The child list size is read once before the loop.
            for (int i = 0, len = n.getChildren().size(); i < len; i++) {
                RenderObject v = n.getChildren().get(i);
                // A child with stale bounds is measured at unit scale first.
                if (!v.boundsValid)  v.setUnitBounds();
                // Child bounds are moved by the child's position into this object's space; child
                // rotation and scale are not applied.
                minx = Math.min(minx, v.localTopLeft[0] + v.getPosition().x);
                miny = Math.min(miny, v.localBottomLeft[1] + v.getPosition().y);
                minz= Math.min(minz, v.localTopLeft[2] + v.getPosition().z);
                maxx = Math.max(maxx, v.localTopRight[0] + v.getPosition().x);
                maxy = Math.max(maxy, v.localTopLeft[1] + v.getPosition().y);
                maxz = Math.max(maxz, v.localTopLeft[2] + v.getPosition().z);
            }
        }
        // Vertex positions are scanned for per-axis extremes, seeded from the first vertex.
        count =  getVertexBuffer().size();
        for (int i = 0; i < count; i++) {
            Transform v = getVertexBuffer().get(i);
            if (i == 0){
                maxx = minx = v.x;
                maxy = miny = v.y;
                maxz= minz = v.z;
            }
            else {
                minx = Math.min(minx, v.x);
                miny = Math.min(miny, v.y);
                minz = Math.min(minz,v.z);
                maxx = Math.max(maxx, v.x);
                maxy = Math.max(maxy, v.y);
                maxz = Math.max(maxz, v.z);
            }
        }
        // Each axis is scaled on its own; bounds from -1 to 2 on x with scalex 3 become -3 to 6.
        setBounds(minx * scalex, miny * scaley,minz *scalez,maxx *scalex,
                maxy * scaley,maxz*scalez);
    }

    public void setUnitBounds(){
        // Bounds at unit scale; containsPoint and computeBounds call this to refresh stale bounds.
        computeBounds(1f, 1f, 1f);
    }

    /** True if the matrix is dirty */
    public boolean isMatrixDirty() { return matrixDirty;  }

    /** True if the object is visible */
    public boolean isVisible()  {        return visible; }

    /** True is the vertex list is dirty */
    public boolean isVerticesDirty() {return verticesDirty;}

    /** Sets the event listener */
    public void setListener(EventListener listener) {this.listener = listener;}

    /** Returns the event listener */
    public EventListener getListener() { return listener; }

    /** Picks this object or child objects at screen coordinates x,y */
    public RenderObject pick(float x, float y, boolean exclude)
    {
        // Hidden, non-drawable and non-interactive objects are skipped along with all their
        // children.
        if (!isVisible() || !isDrawable()) return null;
        if (!isInteractive()) return null;
        RenderObject pick=null;
        // The empty branch lets the object fall through to its children when it has no listener
        // and is not a Button, when its vertices are dirty, or when exclude is set.
        if ((getListener()==null && !(this instanceof Button))||isVerticesDirty()||exclude);
        else   {
            // An object that can be hit is tested on its own and returns at once, hit or not, so
            // its children are not searched.
            if (containsPoint(x, y))  pick = this;
            return pick;
        }

        // Children are searched only when this object itself is not tested.
        if (this instanceof ContainerNode ){
            ContainerNode p = (ContainerNode) this;
            // Children are searched from the end of the list, so the last one added, drawn last
            // and on top, wins; each child is tested with exclude false.
            for (int i = p.getChildren().size()-1; i > -1; i--) {
                RenderObject r = p.getChildren().get(i).pick(x, y, false);
                if (r != null) return r;
            }
        }
        return pick;
    }

    /** Returns the owner of this object */
    @Override
    public OwnerRef getOwner(){return owner;}

    /** Sets the owner of this object */
    @Override
    public void setOwner(OwnerRef owner) {this.owner = owner;}

    /** Proxy to interactive */
    public boolean  isInteractive()     {   return interactive;}

    /** Hook for subclasses; does nothing by default */
    public void onCreate() {}

    /** Called by draw() before the geometry is drawn; does nothing by default */
    public void onPreDraw() {}

    /** Hook for subclasses; does nothing by default */
    public void onUpdate() {}

    /** Called by draw() after the geometry is drawn; does nothing by default */
    public void onPostDraw() {}
}
