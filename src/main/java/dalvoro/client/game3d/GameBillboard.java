package dalvoro.client.game3d;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * A textured, alpha-blended quad placed using the x and z position from a node's transform. Its
 * height and width come from the matrix diagonal.
 */
public class GameBillboard {

    private Mesh bbMesh;
    
    public GameBillboard(Image2D _img, Transform _transform) {
        // _transform is a decomposed composite transform. It is used for placement
        
        float[] transformMatrix = new float[16];
        _transform.get(transformMatrix);
        // Indices 3 and 11 of the row-major matrix are the x and z translations; the y translation
        // is not used.
        float x = transformMatrix[3];
        float z = transformMatrix[11];
        
        // Create a VertexBuffer containing billboard geometry
        VertexBuffer bbVertBuf = makeGeometry();
        
        // Create indices that determine how the vertices should be interpreted.
        int[] indices = {1,2,0,3};
        int[] stripLens = {4};
        // The strip order 1, 2, 0, 3 produces two triangles that cover the whole quad.
        IndexBuffer bbIdxBuf = new TriangleStripArray(indices, stripLens);
        
        // Create an Appearance component with a reference to our texture.
        Appearance bbApp = makeAppearance(_img);
        
        bbMesh = new Mesh(bbVertBuf, bbIdxBuf, bbApp);
        
        // Scale the board according to the transform in the decomposed model.
        bbMesh.scale(transformMatrix[0] *0.5f, 1, transformMatrix[5]*0.5f);
        // Stupid hard coded factors
        bbMesh.setTranslation(x, transformMatrix[5]*0.5f, z);
    }
    
    public Node getBillboard(){
    	return bbMesh;
    }
    
    private VertexBuffer makeGeometry() {

        // Define the four quad vertices
        short verts[] = {
                -1, 0, -1,
                 -1, 0, 1,   
                 1, 0, 1,
                 1, 0, -1,  
        };

        // Create the position vertex array
        VertexArray va = new VertexArray(verts.length/3, 3, 2);
        va.set(0, verts.length/3, verts);

        // Define the vertex texture coordinates.
        short tcs[] = {
                0,1,  // Bottom left
                0,0,  // Top left
                1,0,  // Top right
                1,1,  // Bottom right
        };

        // Create the texture coordinate vertex array
        VertexArray texArray = new VertexArray(tcs.length/2, 2, 2);
        texArray.set(0, tcs.length/2, tcs);

        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(va, 1.0f, null);
        vb.setTexCoords(0, texArray, 1.0f, null);    

        return vb;
    }

    private Appearance makeAppearance(Image2D bbImage) {
        Appearance app = new Appearance();

        // Set up alpha blending.
        CompositingMode compMode = new CompositingMode();
        compMode.setBlending(CompositingMode.ALPHA);
        app.setCompositingMode(compMode);

        if (bbImage != null) {
            // Create texture.
            Texture2D tex = new Texture2D(bbImage);
            tex.setFiltering(Texture2D.FILTER_LINEAR,Texture2D.FILTER_LINEAR);
            tex.setWrapping(Texture2D.WRAP_CLAMP,Texture2D.WRAP_CLAMP);
            // FUNC_REPLACE uses the texture color and alpha directly, so ALPHA blending cuts out
            // the transparent pixels of the image.
            tex.setBlending(Texture2D.FUNC_REPLACE);
            app.setTexture(0, tex);
        }
        
        return app;
    }
}
