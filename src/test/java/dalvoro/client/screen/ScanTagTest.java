/*
 * Tests the tag scanner as alice, with pictures made in the test. showCamera renders an image to a
 * temporary PNG file and names it in the system property camera.snapshot; pressing key -5 then
 * starts a scan. In name order, the cases use a picture without any code, then a QR code whose
 * text has no tag number, then a code for tag 2 that opens that tag's visit screen. The last case
 * goes back from a newly opened scan screen. s_scan is opened in a_ and reused by b_ and c_, so
 * these cases must run in order.
 */
package dalvoro.client.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvoro.client.Emulator;
import dalvoro.client.Session;
import dalvoro.client.services.StringTable;
import zxing3.BarcodeFormat;
import zxing3.common.BitMatrix;
import zxing3.qrcode.QRCodeWriter;

/** Scanning tags with the camera stand-in, as alice; the camera sees the file camera.snapshot names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScanTagTest {

	private static MainScreen s_main;
	private static ScanTagScreen s_scan;

	@BeforeClass
	public static void start() throws Exception {
		s_main = Session.startAndLogin("alice");
	}

	/** Puts a picture in front of the camera: a QR code of the text, or with null a dark square only. */
	static void showCamera(String _text) throws Exception {
		// A 200 × 200 RGB image; each pixel is set below, white unless the pattern says black.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// Encoding at 200 × 200 gives a matrix of the image's size, so each pixel reads exactly
		// one bit.
		BitMatrix bits = (_text != null) ? new QRCodeWriter().encode(_text, BarcodeFormat.QR_CODE, 200, 200) : null;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Without text, a dark square from 51 to 149 on each axis (99 pixels a side) gives
				// the camera contrast but no code to find.
				boolean black = (bits != null) ? bits.get(x, y) : (x > 50 && x < 150 && y > 50 && y < 150);
				image.setRGB(x, y, black ? 0x000000 : 0xFFFFFF);
			}
		}
		// Each call makes a new uniquely named file, so a later picture never overwrites an
		// earlier one; all are deleted when the JVM exits.
		File file = File.createTempFile("tag", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		// Each test calls this before the key press that takes the picture.
		System.setProperty("camera.snapshot", file.getPath());
	}

	private static void assertAlertThenHelp(final ScanTagScreen _scan, String _textKey) throws Exception {
		Emulator.waitForAlert(StringTable.getText(_textKey), 10000);
		// After the alert, the test waits until m_text holds the help string again, so the next
		// scan starts from the screen's normal state.
		Emulator.waitUntil("the help text", () -> StringTable.getText("scantag.help").equals(Emulator.field(_scan, "m_text")), 5000);
	}

	@Test
	public void a_pictureWithoutCodeGivesBarcodeNotFound() throws Exception {
		s_scan = MainMenuTest.open(s_main, 0, ScanTagScreen.class);
		showCamera(null);
		Emulator.key(s_scan, -5);
		assertAlertThenHelp(s_scan, "scantag.barcodenotfound");
	}

	@Test
	public void b_codeWithoutTagNumberGivesIllFormattedTag() throws Exception {
		// The text has the right scheme but no tag number after it.
		showCamera("dalvoro://castle");
		Emulator.key(s_scan, -5);
		assertAlertThenHelp(s_scan, "scantag.illformattedtag");
	}

	@Test
	public void c_tagCodeOpensVisitOfThatTag() throws Exception {
		// Tag 2 is Old Mill, which bob owns, so alice is a visitor here.
		showCamera("dalvoro://2");
		Emulator.key(s_scan, -5);
		final VisitTagScreen visit = Emulator.waitForScreen(VisitTagScreen.class, 10000);
		Emulator.waitUntil("the tag", () -> "Old Mill".equals(Emulator.field(visit, "m_tagName")), 5000);
		assertEquals("bob", Emulator.field(visit, "m_tagOwner"));
		assertEquals("The mill at the edge of the forest.", Emulator.field(visit, "m_tagDescription"));
		assertEquals((byte) 2, Emulator.field(visit, "m_tagExtensionLvl"));
		// another player's tag: attack only
		assertTrue(Emulator.hasCommand(visit, "m_cmdAttack"));
		assertFalse(Emulator.hasCommand(visit, "m_cmdUpgrade"));
		assertFalse(Emulator.hasCommand(visit, "m_cmdUnitPos"));
		// leaving the scan screen freed the camera
		assertEquals(Player.CLOSED, ((Player) Emulator.field(s_scan, "m_player")).getState());
		Emulator.command(visit, "m_cmdBack");
		s_main = Emulator.waitForScreen(MainScreen.class, 5000);
	}

	@Test
	public void d_backReturnsToMainMenuAndFreesTheCamera() throws Exception {
		ScanTagScreen scan = MainMenuTest.open(s_main, 0, ScanTagScreen.class);
		Emulator.command(scan, "m_cmdBack");
		Emulator.waitForScreen(MainScreen.class, 5000);
		// Polls instead of checking once, so a camera that closes shortly after the main menu
		// appears still passes.
		Emulator.waitUntil("the camera to be freed",
				() -> ((Player) Emulator.field(scan, "m_player")).getState() == Player.CLOSED, 5000);
	}
}
