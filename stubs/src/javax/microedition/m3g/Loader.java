/* Stand-in for the JSR 184 (M3G) Loader, which no registry serves. It reads the text placeholders
 * under /assets3d/ that stand in for the missing 3D art: each line names one node of the World the
 * file gives ("Group|Camera|Mesh <userID> [x y z]", or "AnimationTrack <userID> <target userID>");
 * blank lines and lines starting with # are skipped. */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.microedition.lcdui.Image;

public class Loader {

	public static Object3D[] load(String _name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(_name);
		if (in == null) {
			throw new IOException("Resource not found: " + _name);
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int ch = in.read(); ch != -1; ch = in.read()) {
			text.write(ch);
		}
		in.close();

		World world = new World();
		StringTokenizer lines = new StringTokenizer(text.toString(), "\r\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			// A malformed line throws a runtime exception here, while the M3G Loader throws
			// IOException.
			StringTokenizer words = new StringTokenizer(line);
			String kind = words.nextToken();
			int userID = Integer.parseInt(words.nextToken());
			if (kind.equals("AnimationTrack")) {
				// An unknown target id fails with NullPointerException, not IOException.
				Object3D target = world.find(Integer.parseInt(words.nextToken()));
				AnimationTrack track = new AnimationTrack(new KeyframeSequence(1, 3, KeyframeSequence.LINEAR), AnimationTrack.TRANSLATION);
				track.setController(new AnimationController());
				track.setUserID(userID);
				target.addAnimationTrack(track);
				continue;
			}
			Node node;
			if (kind.equals("Group")) {
				node = new Group();
			} else if (kind.equals("Camera")) {
				node = new Camera();
			} else if (kind.equals("Mesh")) {
				Appearance appearance = new Appearance();
				appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(1, 1))));
				node = new Mesh(new VertexBuffer(), new TriangleStripArray(new int[] { 0, 1, 2 }, new int[] { 3 }), appearance);
			} else {
				throw new IOException("Unknown node " + kind + " in " + _name);
			}
			node.setUserID(userID);
			if (words.hasMoreTokens()) {
				// kept in the node's matrix, where both getTransform and getCompositeTransform see it
				Transform transform = new Transform();
				transform.postTranslate(Float.parseFloat(words.nextToken()), Float.parseFloat(words.nextToken()), Float.parseFloat(words.nextToken()));
				node.setTransform(transform);
			}
			world.addChild(node);
		}
		return new Object3D[] { world };
	}
}
