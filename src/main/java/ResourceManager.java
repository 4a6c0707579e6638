/*
 * Keeps the game's loaded assets and device services in static fields: a 16-colour bitmap font and
 * a string table drawn with it, paletted images read section by section from a paired .dsc/.img
 * resource, MIDI and tone playback through the Mobile Media API, and fixed-size save slots in a
 * record store. Each .dsc stream holds headers and palettes, and the matching .img stream holds
 * the raw bytes they describe. Calls depend on order: the font is loaded before glyphs or strings
 * are drawn, a data file is opened and a section seeked before pixels are drawn, copied or tinted,
 * and records are ensured before their arrays are read or flushed.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class ResourceManager {

	private ResourceManager() {
	}

	private static String idKey = "ID";
	
	private static String captionKey = "Caption";
	
	private static String descriptionKey = "Description";

	private static short[] fontR = new short[16];

	private static short[] fontG = new short[16];

	private static short[] fontB = new short[16];

	private static short[] fontA = new short[16];

	/**
	 * One row of 16 ARGB colours per palette, all equal after loadFrames; drawGlyph picks a row
	 * with its palette argument.
	 */
	private static int[][] paletteTable;

	/**
	 * Glyph cell size in pixels, read as the first two bytes of the font .dsc and kept in signed
	 * bytes, so sizes above 127 turn negative.
	 */
	private static byte cellWidth = 0;

	private static byte cellHeight = 0;

	private static int[] cellBuffer;

	private static byte[] pixelData;

	private static int dataSize = 0;

	/**
	 * Cell indices of every string, concatenated; a string's cells start at its stringOffsets
	 * entry and run for its stringLengths entry.
	 */
	private static byte[] stringBytes;

	private static int frameCount = 0;

	private static short[] anchorX;

	private static short[] anchorY;

	private static int stringCount = 0;

	private static int[] stringOffsets;

	private static byte[] stringLengths;

	/**
	 * Strings longer than this are cut to this many cells, and the last cell shown is replaced by
	 * cell 60.
	 */
	private static byte maxLineChars = 20;

	private static String currentPath = "/";

	private static int imageCount = 0;

	/**
	 * Index of the section whose header, palette and pixels are loaded, or -1 when none is.
	 */
	private static int loadedIndex = -1;

	/**
	 * Byte positions of each section's header in the .dsc and of its pixels in the .img, computed
	 * by openDataFile.
	 */
	private static int[] dscOffsets;

	private static int[] imgOffsets;

	private static int frameWidth;

	private static int frameHeight;

	private static boolean processAlpha;

	private static int paletteSize = 0;

	/**
	 * Separate channel copies of the loaded palette, so tint and fade always recompute
	 * tintedPalette from the original colours rather than compounding.
	 */
	private static short[] palR = new short[128];

	private static short[] palG = new short[128];

	private static short[] palB = new short[128];

	private static int[] basePalette = new int[128];

	private static int[] tintedPalette = new int[128];

	private static boolean tintedProcessAlpha;

	private static byte[] pixels;

	private static Player player;

	private static VolumeControl volume;

	private static InputStream midiStream;

	private static String currentMidi = "/";

	private static boolean soundOn;

	private static int volumeLevel = 25;

	/**
	 * Save slots: recordDirty marks slots that saveRecords must write, and recordIds holds each
	 * slot's id in the store.
	 */
	private static int recordCount = 0;

	private static byte[][] recordData;

	private static boolean[] recordDirty;

	private static int[] recordIds;

	private static long[] powers;

	private static void loadHeader(Class cls, String path) {
		InputStream dscStream = null, imgStream = null;
		try {
	        dscStream = cls.getResourceAsStream(path + ".dsc");
	        imgStream = cls.getResourceAsStream(path + ".img");
			int i;

			// The .dsc starts with the text size as a little-endian int, then a 16-bit string
			// count, one length byte per string, a frame-count byte and that many x/y pairs; the
			// .img holds the text bytes.
			dataSize = readInt(dscStream);
			stringBytes = new byte[dataSize];
	        readFully(imgStream, stringBytes, 0, dataSize);

	        stringCount = readShort(dscStream);
			stringLengths = new byte[stringCount];
			readFully(dscStream, stringLengths, 0, stringCount);

	        stringOffsets = new int[stringCount];
			int offset = 0;
			// Offsets are running sums of the lengths: lengths 3, 5, 2 give offsets 0, 3, 8.
			for (i = 0; i < stringCount; offset += stringLengths[i++])
				stringOffsets[i] = offset;

	        // A single byte, so at most 255 frames; at end of stream read gives -1 and the array
	        // allocation throws, which the catch absorbs.
	        frameCount = dscStream.read();
	        anchorX = new short[frameCount];
	        anchorY = new short[frameCount];
	        for (i = 0; i < frameCount; i++) {
	            anchorX[i] = readShort(dscStream);
	            anchorY[i] = readShort(dscStream);
	        }

	        dscStream.close();
	        imgStream.close();
        } catch (Exception exc) {
			try {
				dscStream.close();
				imgStream.close();
			} catch (Exception closeExc) {
			}
		}
	}

	/**
	 * Loads a 16-colour glyph font, and all 1 + extraPalettes palette rows start as the same copy.
	 * Only IOException is caught, so a missing resource ends in a NullPointerException.
	 */
	private static void loadFrames(Class cls, String path, int extraPalettes) {
		try {
			int i;

			paletteTable = new int[1 + extraPalettes][16];
	
	        InputStream dscStream = cls.getResourceAsStream(path + ".dsc");
			cellWidth = (byte) dscStream.read();
			cellHeight = (byte) dscStream.read();
	
			for (i = 0; i < 16; i++) {
				fontB[i] = (short) dscStream.read();
				fontG[i] = (short) dscStream.read();
				fontR[i] = (short) dscStream.read();
				fontA[i] = (short) dscStream.read();
	
				// Bytes come in the order blue, green, red, alpha, and alpha is packed as the top
				// byte: 0x10, 0x20, 0x30, 0xFF give 0xFF302010.
				int color = (fontA[i] << 24 | fontR[i] << 16 | fontG[i] << 8 | fontB[i]);
				// Every palette row gets the same colour; callers can change rows afterwards
				// through the array getPaletteTable returns.
				for (int palette = 0; palette <= extraPalettes; palette++)
					paletteTable[palette][i] = color;
	        }
	        dscStream.close();

	        // Each cell holds width times height 4-bit pixels, so 96 cells need 48 times width
	        // times height bytes; an 8 by 8 font takes 3072 bytes.
	        pixelData = new byte[48 * cellWidth * cellHeight];
	        cellBuffer = new int[cellWidth * cellHeight];

	        InputStream imgStream = cls.getResourceAsStream(path + ".img");
	        readFully(imgStream, pixelData, 0, pixelData.length);
	        imgStream.close();
        } catch (IOException exc) {
		}
	}

	private static void drawGlyph(Graphics g, byte cell, int x, int y, int palette) {
		// Cells outside 0-95 draw nothing.
		if (cell < 0 || cell >= 96)
			return;

		int[] pal = paletteTable[palette];

		// Two 4-bit palette indices per byte
		for (int cellPixelCount = cellWidth * cellHeight, pos = (cellPixelCount >> 1) * cell, i = 0; i < cellPixelCount;) {
			byte packed = pixelData[pos++];
			cellBuffer[i++] = pal[packed & 0xF];
			// A byte above 127 is negative in Java, so 256 is added before shifting: 0xA3 reads as
			// -93, and (-93 + 256) >> 4 gives 10.
			if (packed >= 0)
				cellBuffer[i++] = pal[packed >> 4];
			else
				cellBuffer[i++] = pal[(packed + 256) >> 4];
		}

		// The decoded cell stays in cellBuffer, and drawString reuses it for a repeated glyph.
		g.drawRGB(cellBuffer, 0, cellWidth, x, y, cellWidth,
				cellHeight, true);
    }

	/**
	 * Draws string str from the loaded table and returns how many cells it laid out. A positive
	 * alignment makes x the right edge, zero centres on x, and a negative value keeps x as the
	 * left edge; 5 cells of width 6 with spacing 1, centred, move x left by 5 * 7 / 2 = 17.
	 */
	private static int drawString(Graphics g, short str, int x, int y, int alignment, int spacing, int palette) {
		// Starts outside the 0-95 cell range, so the first valid glyph is decoded rather than
		// copied from cellBuffer.
		int lastCell = 127;
		int dataStartPos = stringOffsets[str];
		byte length = stringLengths[str];
		boolean shrink = length > maxLineChars;

		if (shrink)
			length = maxLineChars;

		// Align text
		if (alignment > 0)
			x -= length * (cellWidth + spacing);
		else if (alignment == 0)
			x -= length * (cellWidth + spacing) / 2;

		for (int i = 0; i < length; i++) {
			int cellIndex = i == maxLineChars - 1 && shrink ? 60
						: stringBytes[dataStartPos + i];

			// Negative cell values draw nothing but still take up a cell's width.
			if (cellIndex >= 0) {
				// When the cell repeats the previous one, cellBuffer still holds it and it is drawn
				// without decoding.
				if (cellIndex == lastCell) {
	                g.drawRGB(cellBuffer, 0, cellWidth, x, y,
	                		cellWidth, cellHeight, true);
				} else {
					lastCell = cellIndex;
					drawGlyph(g, (byte) lastCell, x, y, palette);
				}
			}
			x += cellWidth + spacing;
		}
		// The count is taken after truncation, so it never exceeds maxLineChars.
		return length;
    }

	private static boolean loadSection(Class cls, int index) {
		// Returns true with no I/O when the section is already loaded, and false for an index at
		// or past imageCount.
		if (index == loadedIndex)
			return true;
		if (index >= imageCount)
			return false;
		InputStream dscStream = null, imgStream = null;
		try {
	        dscStream = cls.getResourceAsStream(currentPath + ".dsc");
			skipFully(dscStream, dscOffsets[index]);

			// Width and height are little-endian 16-bit values, followed by the palette size byte
			// and the alpha flag byte.
			int low = dscStream.read();
			frameWidth = dscStream.read() << 8 | low;
			low = dscStream.read();
			frameHeight = dscStream.read() << 8 | low;
			paletteSize = dscStream.read();
			tintedProcessAlpha = processAlpha = dscStream.read() != 0;

			for (int i = 0; i < paletteSize; i++) {
	            palR[i] = (short) dscStream.read();
	            palG[i] = (short) dscStream.read();
	            palB[i] = (short) dscStream.read();
				// Palette entries come as red, green, blue, alpha, unlike the font's blue-first
				// order: 0x10, 0x20, 0x30, 0xFF give 0xFF102030.
				tintedPalette[i] = basePalette[i] = palR[i] << 16 | palG[i]
						<< 8 | palB[i] | dscStream.read() << 24;
			}
			dscStream.close();

			// The old pixel array is dropped and a collection requested before the new one is
			// allocated, so two sections need not be held at once.
			pixels = null;
			System.gc();

			imgStream = cls.getResourceAsStream(currentPath + ".img");
			skipFully(imgStream, imgOffsets[index]);

	        pixels = new byte[frameWidth * frameHeight];
			readFully(imgStream, pixels, 0, frameWidth * frameHeight);

			// Set only after the pixels are read, so a failure leaves -1 and the next request
			// reads the section again.
			loadedIndex = index;
	        imgStream.close();
			return true;
        } catch (Exception exc) {
			// With the palette size at 0, tint and fade loops do nothing until a section loads.
			loadedIndex = -1;
			paletteSize = 0;
			try {
				dscStream.close();
				imgStream.close();
			} catch (Exception closeExc) {
			}
			return false;
		}
	}

	private static void reset() {
		pixels = null;
		loadedIndex = -1;
		paletteSize = 0;
	}

	/**
	 * Scales each channel by its factor / 256 and keeps alpha: red 200 with r 128 gives 100. Green
	 * is masked with 0xFF00 rather than shifted down and up, which gives the same bits; factors
	 * from 0 to 256 keep each product inside its own byte.
	 */
	private static void applyTint(int r, int g, int b) {
		for (int i = 0; i < paletteSize; i++)
			tintedPalette[i] = basePalette[i] & ~0xFFFFFF | (palR[i] * r >> 8)
					<< 16 | palG[i] * g & 0xFF00 | palB[i] * b >> 8;
		tintedProcessAlpha = processAlpha;
	}

	/**
	 * Blends each channel toward the given colour by perc / 256, keeping alpha: perc 0 keeps the
	 * palette, 256 gives the target, and red 200 faded toward 0 with perc 64 becomes 200 * 192 >>
	 * 8 = 150.
	 */
	private static void applyFade(int r, int g, int b, int perc) {
		int perc1 = 256 - perc;
		for (int i = 0; i < paletteSize; i++)
			tintedPalette[i] = basePalette[i] & ~0xFFFFFF | ((palR[i] * perc1 + r
					* perc) >> 8)
					<< 16
					| (palG[i] * perc1 + perc * g) & 0xFF00
					| (palB[i] * perc1 + perc * b) >> 8;
		tintedProcessAlpha = processAlpha;
	}

	/**
	 * Converts the section's indices to ARGB in rgbData, which must hold width times height ints,
	 * and draws it at x, y. flip 1 writes only non-zero indices, so index 0 leaves the buffer's
	 * earlier contents; flip 2 mirrors each row; any other value copies straight.
	 */
	private static void drawPixels(Graphics g, int[] rgbData, int x, int y,
			boolean tinted, int flip) {
		int pos = 0;
		int[] pal = tinted ? tintedPalette : basePalette;
		int info;

		int width = frameWidth;
		int height = frameHeight;
		// Cases 1 and default handle four pixels per step, so the count is rounded down to a
		// multiple of 4 and up to three final pixels keep their earlier contents.
		int pixelCount = width * height & ~3;

		switch (flip) {
		case 1:
			for (; pos < pixelCount; pos++) {
				info = pixels[pos];
				if (info != 0)
					rgbData[pos] = pal[info];

				info = pixels[++pos];
				if (info != 0) {
					rgbData[pos] = pal[info];
				}

	            info = pixels[++pos];
	            if (info != 0) {
	                rgbData[pos] = pal[info];
	            }

	            info = pixels[++pos];
	            if (info != 0) {
	                rgbData[pos] = pal[info];
	            }
			}
			break;

		case 2:
			for (int row = 0, endPos, rowEnd; row < height; row++) {
				// Each row is read from its end backwards, four pixels per step, so width is taken
				// as a multiple of 4; for width 8, row 1 fills positions 8 to 15 from pixels 15
				// down to 8.
				for (pos = width * row, endPos = rowEnd = pos + width - 1; pos <= rowEnd; pos++, endPos--) {
					rgbData[pos] = pal[pixels[endPos]];

	                rgbData[++pos] = pal[pixels[--endPos]];

	                rgbData[++pos] = pal[pixels[--endPos]];

	                rgbData[++pos] = pal[pixels[--endPos]];
				}
			}
			break;

		default:
			for (; pos < pixelCount; pos++) {
				rgbData[pos] = pal[pixels[pos]];
				rgbData[++pos] = pal[pixels[pos]];
				rgbData[++pos] = pal[pixels[pos]];
				rgbData[++pos] = pal[pixels[pos]];
			}
		}
		g.drawRGB(rgbData, 0, width, x, y, width, height, tinted ? tintedProcessAlpha
				: processAlpha);
    }

	/**
	 * Fills width times height colours into rgbData from off, with no transparency skip, rounding
	 * or mirroring, and draws nothing.
	 */
	private static void copyPixels(int[] rgbData, int off, boolean tinted) {
		int i = off;
		int[] pal = tinted ? tintedPalette : basePalette;

		int width = frameWidth;
		int height = frameHeight;

		int pixelCount = width * height;
		for (int pos = 0; pos < pixelCount; pos++)
			rgbData[i++] = pal[pixels[pos]];
    }

	private static boolean openDataFile(Class cls, String path) {
		if (path.equals(currentPath)) {
		}

		// Switching files forgets the loaded section, so the next seekSection reads from this
		// file.
		currentPath = path;
		loadedIndex = -1;
		InputStream dscStream = null;
		try {
	        dscStream = cls.getResourceAsStream(currentPath + ".dsc");
			int i;

			imageCount = dscStream.read();
	        dscOffsets = new int[imageCount];
	        imgOffsets = new int[imageCount];

			// Position 1 follows the section-count byte that starts the .dsc.
			int dscPos = 1;
			int imgPos = 0;
			for (i = 0; i < imageCount; i++) {
	            dscOffsets[i] = dscPos;
	            imgOffsets[i] = imgPos;

				int low = dscStream.read();
				int width = dscStream.read() << 8 | low;
				low = dscStream.read();
				int height = dscStream.read() << 8 | low;
				int paletteBytes = dscStream.read() << 2;
				// Each header is 6 bytes plus 4 per palette entry, and each section's pixels take
				// width times height bytes: a 16 by 8 section with 4 colours moves the .dsc
				// position by 22 and the .img position by 128.
				dscPos += 6 + paletteBytes;
				imgPos += width * height;

				// Five header bytes have been read, so the alpha flag and the palette remain to
				// skip.
				skipFully(dscStream, 1 + paletteBytes);
			}
	        dscStream.close();
			return true;
        } catch (Exception ex) {
			// The path goes back to "/", so no file counts as open after a failure.
			reset();
	        currentPath = "/";
			try {
				dscStream.close();
			} catch (Exception closeExc) {
			}
			return false;
		}
	}

	private static boolean playTone(int note, int duration) {
		try {
			// Manager.playTone takes a MIDI note number and a duration in milliseconds; any
			// exception gives false.
			Manager.playTone(note, duration, volumeLevel);
			return true;
		} catch (Exception exc) {
			return false;
		}
	}

	private static boolean playMidi(Class cls, String midi, int loops) {
		boolean started = player != null
				&& player.getState() == Player.STARTED;
		boolean replaying = player != null && currentMidi.compareTo(midi) == 0;
		// Nothing is done when the same MIDI is already playing; the same MIDI when not started
		// restarts its player, and a different one replaces the player.
		if (!replaying || !started) {
			try {
	            if (replaying) {
	                player.start();
				} else {
					releasePlayer();
					
					// Free some memory before allocating.
					System.gc();
					// With under 32 KiB free after collecting, no player is created and false is
					// returned without changing soundOn.
					if (Runtime.getRuntime().freeMemory() < 32 * 1024) {
						return false;
					}
					
					currentMidi = midi;
					midiStream = cls.getResourceAsStream(midi);
	                player = Manager.createPlayer(midiStream, "audio/midi");
					// The Mobile Media API rejects a loop count of 0, so it is not passed on and
					// the player keeps its default of playing once.
					if (loops != 0)
						player.setLoopCount(loops);

					player.prefetch();
					volume = (VolumeControl) player.getControl("VolumeControl");
	                volume.setLevel(volumeLevel);
					player.start();
				}
			} catch (Exception exc) {
				// Sound is marked off, which makes setVolume refuse until a later start succeeds.
				soundOn = false;
				return false;
			}
		}
		return soundOn = true;
	}

	/**
	 * Level 0 mutes without changing the player's level; a positive level is set and unmutes. Only
	 * the current player changes; volumeLevel is set through setVolumeLevel.
	 */
	private static boolean setVolume(int level) {
		if (!soundOn || volume == null)
			return false;
		try {
			if (level > 0) {
		        volume.setLevel(level);
			}
	        volume.setMute(level == 0);
			return true;
        } catch (Exception exc) {
			return false;
		}
	}

	private static void stopMidi() {
		try {
			if (player != null)
		        player.stop();
        } catch (Exception exc) {
			// do nothing
		}
	}

	private static boolean resumeMidi() {
		if (canResume()) {
			try {
		        player.start();
				return true;
	        } catch (Exception exc) {
				// do nothing
			}
		}
		return false;
	}

	/**
	 * After this the next playMidi builds a new player, even for the same MIDI.
	 */
	private static void releasePlayer() {
		if (player != null) {
			stopMidi();
	        player.close();
			player = null;
		}
		midiStream = null;
	}

	private static int getPlayerState() {
		// -1 is not a Player state, so it means there is no player.
		return player == null ? -1 : player.getState();
	}

	private static long getMediaTime() {
		return player == null ? 0 : player.getMediaTime();
	}

	private static long setMediaTime(long time) {
		// A negative time comes back unchanged with no seek; with no player the call throws and -1
		// is returned, as for any other failure.
		if (time < 0)
			return time;

		try {
			return player.setMediaTime(time);
        } catch (Exception exc) {
			return -1;
		}
	}

	private static boolean canResume() {
		switch (getPlayerState()) {
		case Player.PREFETCHED:
		case Player.STARTED:
			long time = player.getMediaTime();
			// A duration of TIME_UNKNOWN, which is -1, makes this false, as do positions at the
			// very start or end.
			return time > 0 && time < player.getDuration();
		default:
			return false;
		}
	}

	/**
	 * Prepares count slots of size bytes in the game's record store, creating the store if needed,
	 * and returns true only when at least one record already existed. Stored records fill the
	 * first slots and missing ones are added zero-filled, so count 3 with one stored record
	 * returns true after adding two. A stored record shorter than size ends the load with false
	 * and adds nothing.
	 */
	private static boolean loadRecords(int count, int size) throws Exception {
		int num;
		RecordStore store = RecordStore.openRecordStore("BoxEngine", true);
        RecordEnumeration en = store.enumerateRecords(null, null, true);
		boolean loadedAny = (recordCount = Math.min(en.numRecords(), count)) > 0;

		recordData = new byte[count][];
		recordDirty = new boolean[count];
		recordIds = new int[count];
		for (num = 0; num < count; num++)
			recordDirty[num] = false;

		// Ids are taken forwards and used from the last one back, the order that previousRecordId
		// gives on a fresh enumeration.
		int[] ids = new int[en.numRecords()];
		for (num = 0; num < ids.length; num++)
			ids[num] = en.nextRecordId();

		for (num = 0; num < recordCount; num++) {
			recordIds[num] = ids[ids.length - 1 - num];
			recordData[num] = store.getRecord(recordIds[num]);
			if (recordData[num].length < size) {
				en.destroy();
				store.closeRecordStore();
		        return false;
			}
		}
        en.destroy();

		if (count > recordCount) {
			// New records are added with the store private to this suite and not writable by
			// others.
			store.setMode(RecordStore.AUTHMODE_PRIVATE, false);
			for (num = recordCount; num < count; num++) {
				recordData[num] = new byte[size];
				recordIds[num] = store.addRecord(recordData[num], 0, size);
			}
			recordCount = count;
		}
        store.closeRecordStore();
		return loadedAny;
	}

	/**
	 * Writes only slots flagged dirty and clears each flag after its write; callers mark changes
	 * through getRecordDirty. The store is closed even when a write throws, and the exception
	 * propagates.
	 */
	private static void saveRecords() throws Exception {
		RecordStore store = RecordStore.openRecordStore("BoxEngine", true);
		try {
			for (int num = 0; num < recordCount; num++)
				if (recordDirty[num]) {
			        store.setRecord(recordIds[num], recordData[num], 0,
							recordData[num].length);
					recordDirty[num] = false;
				}
		} finally {
	        store.closeRecordStore();
		}
	}

	private static void deleteRecords() throws Exception {
		// Removes the whole store; the slot arrays stay, and their ids refer to the deleted store.
		RecordStore.deleteRecordStore("BoxEngine");
	}

	private static void initPowers() {
		long pow = 1;	// 15^i.
		int count = 16;
		powers = new long[count];
		for (int i = 0; i < count; pow *= 15, i++)
			powers[i] = pow;
	}

	/**
	 * Gives the count pixels from pos alpha opacity, or alpha 1 when an effect is chosen; fully
	 * transparent pixels stay so. Effect 1 then makes pixels opaque at offsets from
	 * Game.ditherIndex for (opacity << 16) / 255 steps, effect 2 at count * opacity / 255 random
	 * offsets with repeats allowed, e.g. 50 picks for count 100 and opacity 128. Opacity 255
	 * forces effect 0.
	 */
	private static void applyAlphaMask(int[] rgbData, int pos, int count,
			int opacity, int effect) {
		int maskOffset;
		if (opacity == 255)
			effect = 0;
		int colorAlpha = (effect > 0 ? 1 : opacity) << 24;

		for (int i = pos, end = pos + count - 1; i <= end; i++) {
			int info = rgbData[i];
			maskOffset = info & 0xFFFFFF;
			if (maskOffset != info) {
				rgbData[i] = maskOffset | colorAlpha;
			}
		}

		switch (effect) {
		case 1:
			for (int i = 0; i < (opacity << 16) / 255; i++) {
				maskOffset = Game.ditherIndex(i);
				if (maskOffset < count && (rgbData[pos + maskOffset] & 0xFF000000) != 0)
					rgbData[pos + maskOffset] |= 255 << 24;
			}
			break;

		case 2:
			for (int info, i = 0; i < count * opacity / 255; i++) {
				maskOffset = Game.random(count);
				info = rgbData[pos + maskOffset];
				if ((info & 0xFF000000) != 0)
					rgbData[pos + maskOffset] |= 0xFF000000;
			}
			break;
		}
	}

	/**
	 * Finds the smallest k with 15^k at least (255 - whole) * 15^n / (255 - part) and returns 255
	 * - 17k, so part must not be 255. Part 0, whole 0, n 2 give 225, k 2 and 221. n from 15 to 28
	 * is halved and the result is 255 minus Game.isqrt(17k * 256); larger n is quartered, capped
	 * at 14, and uses 4 times Game.isqrt applied twice to 17k * 65536. With no such k, 0 is
	 * returned.
	 */
	private static int findPaletteIndex(short part, short whole, byte n) {
		if (n < 1)
			n = 1;
		int effect = 1;
		if (n > 14)
			if(n <= 28) {
				n = (byte) (n >> 1);
				effect = 2;
			} else {
				n = (byte) (n >> 2);
				effect = 4;
				if (n > 14)
					n = 14;
			}
		if (powers == null)
			initPowers();
		long min = (255 - whole) * powers[n] / (255 - part);
		for (int k = 0; k < powers.length; k++)
			if (powers[k] >= min)
				return effect == 4 ? 255 - 64
								* Game.isqrt(Game.isqrt(17 * k * 65536)) / 16
						: effect == 2 ? 255 - 16 * Game.isqrt(17 * k * 256) / 16 : 255 - 17 * k;
		return 0;
	}

	private static short readShort(InputStream stream) throws IOException {
		int low = stream.read();
		// Little-endian, low byte first: 0x34 then 0x12 give 0x1234; the cast makes values above
		// 0x7FFF negative.
		return (short) (stream.read() << 8 | low);
	}

	private static int readInt(InputStream stream) throws IOException {
		return stream.read() | stream.read() << 8 | stream.read()
				<< 16 | stream.read() << 24;
    }

	/**
	 * Reads until the requested bytes are in or the stream ends, and returns the count actually
	 * read, smaller at end of stream; an IOException stops reading and returns the partial count.
	 */
	private static int readFully(InputStream inputStream, byte[] buffer,
			int offset, int bytes) {
		int read = 0;
		try {
			int portion;
			do {
				portion = inputStream.read(buffer, offset + read, bytes - read);
				read += Math.max(0, portion);
			} while (read < bytes && portion >= 0);
		} catch (IOException exc) {
			// do nothing
		}
		return read;
	}

	private static long skipFully(InputStream inputStream, long bytes) {
		long skipped = 0;
		try {
			long portion;
			do {
				portion = inputStream.skip(bytes - skipped);
				// skip gives 0 at the end, never -1, so a read tells the end from a pause.
				if (portion <= 0 && skipped < bytes)
					portion = inputStream.read() < 0 ? -1 : 1;
				skipped += Math.max(0, portion);
			} while (skipped < bytes && portion >= 0);
		} catch (IOException exc) {
			// do nothing
		}
		// Smaller than bytes when the stream ends first.
		return skipped;
	}

	private static String getAppProperty(MIDlet midlet, String key) {
		String value = midlet.getAppProperty(key);
		return value != null ? value : "<unknown>";
	}

	static boolean startMidi(Class cls, String midi, int loops) {
		return ResourceManager.playMidi(cls, midi, loops);
	}

	static boolean adjustVolume(int level) {
		return ResourceManager.setVolume(level);
	}

	static void releaseMidi() {
		ResourceManager.releasePlayer();
	}

	static int[][] getPaletteTable() {
		return paletteTable;
	}

	/**
	 * This and the next two getters return the font colours' green, blue and red component arrays,
	 * in that order.
	 */
	static short[] getGlyphY() {
		return fontG;
	}

	static short[] getGlyphW() {
		return fontB;
	}

	static short[] getGlyphX() {
		return fontR;
	}

	static byte getCellHeight() {
		return cellHeight;
	}

	static void resetState() {
		ResourceManager.reset();
	}

	static boolean loadDataFile(Class cls, String path) {
		return ResourceManager.openDataFile(cls, path);
	}

	static boolean seekSection(Class cls, int index) {
		return ResourceManager.loadSection(cls, index);
	}

	static void fadeTint(int r, int g, int b, int perc) {
		ResourceManager.applyFade(r, g, b, perc);
	}

	static void tintPalette(int r, int g, int b) {
		ResourceManager.applyTint(r, g, b);
	}

	static void paintPixels(Graphics g, int[] rgbData, int x, int y,
			boolean tinted, int flip) {
		ResourceManager.drawPixels(g, rgbData, x, y, tinted, flip);
	}

	static int paintString(Graphics g, short str, int x, int y,
			int alignment, int spacing, int palette) {
		return ResourceManager.drawString(g, str, x, y, alignment, spacing, palette);
	}

	static String appProperty(MIDlet midlet, String key) {
		return ResourceManager.getAppProperty(midlet, key);
	}

	static int getFrameWidth() {
		return frameWidth;
	}

	static int getFrameHeight() {
		return frameHeight;
	}

	static void paintGlyph(Graphics g, byte cell, int x, int y,
			int palette) {
		ResourceManager.drawGlyph(g, cell, x, y, palette);
	}

	/**
	 * Only stores the level for later tones and new players; a running player keeps its volume
	 * until adjustVolume.
	 */
	static int setVolumeLevel(int level) {
		return ResourceManager.volumeLevel = level;
	}

	static long seekMedia(long time) {
		return ResourceManager.setMediaTime(time);
	}

	static boolean beep(int note, int duration) {
		return ResourceManager.playTone(note, duration);
	}

	static void wipeRecords() throws Exception {
		ResourceManager.deleteRecords();
	}

	static int readBytes(InputStream stream, byte[] buffer, int offset, int bytes) {
		return ResourceManager.readFully(stream, buffer, offset, bytes);
	}

	static short readU16(InputStream stream) throws IOException {
		return ResourceManager.readShort(stream);
	}

	static int readU32(InputStream stream) throws IOException {
		return ResourceManager.readInt(stream);
	}

	static void silence() {
		ResourceManager.stopMidi();
	}

	static long mediaPosition() {
		return ResourceManager.getMediaTime();
	}

	static long skipBytes(InputStream stream, long bytes) {
		return ResourceManager.skipFully(stream, bytes);
	}

	static int getPaletteSize() {
		return paletteSize;
	}

	static int[] getBasePalette() {
		return basePalette;
	}

	static int[] getTintedPalette() {
		return tintedPalette;
	}

	static void fillPixels(int[] rgbData, int off, boolean tinted) {
		ResourceManager.copyPixels(rgbData, off, tinted);
	}

	static boolean isFlipped() {
		return processAlpha;
	}

	static String getDescriptionKey() {
		return descriptionKey;
	}

	static boolean ensureRecords(int count, int size) throws Exception {
		return ResourceManager.loadRecords(count, size);
	}

	/**
	 * Returns the live slot arrays, so a slot's edited bytes are written by flushRecords once its
	 * dirty flag is set.
	 */
	static byte[][] getRecordData() {
		return recordData;
	}

	static boolean[] getRecordDirty() {
		return recordDirty;
	}

	static void flushRecords() throws Exception {
		ResourceManager.saveRecords();
	}

	static void loadFramesFrom(Class cls, String path, int extraPalettes) {
		ResourceManager.loadFrames(cls, path, extraPalettes);
	}

	static void loadHeaderFrom(Class cls, String path) {
		ResourceManager.loadHeader(cls, path);
	}

	static int indexFor(short part, short whole, byte n) {
		return ResourceManager.findPaletteIndex(part, whole, n);
	}

	static void maskAlpha(int[] rgbData, int pos, int count, int opacity, int effect) {
		ResourceManager.applyAlphaMask(rgbData, pos, count, opacity, effect);
	}

	static int getImageCount() {
		return imageCount;
	}

	static boolean resumeAudio() {
		return ResourceManager.resumeMidi();
	}

	static boolean isSoundOn() {
		return soundOn;
	}

	static byte getCellWidth() {
		return cellWidth;
	}

	static short[] getAnchorY() {
		return anchorY;
	}

	static short[] getAnchorX() {
		return anchorX;
	}

	static byte[] getStringLengths() {
		return stringLengths;
	}
}
