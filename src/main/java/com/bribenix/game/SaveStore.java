package com.bribenix.game;

import app.store.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The save game in one record of a RecordStore: current map, score, ammo, selected slot, the
 * player's stats, story variables and flags, and the high-score table.
 */
public class SaveStore {
	private static final String STORE_NAME = "CS_GAME";
	/** The player's stats as last loaded; a continued game gets them back once its map has started. */
	private static short[] loadedStats;

	public static void save(String name, int recordId) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(GameMain.currentMap);
			out.writeInt(PlayerCharacter.score);
			out.writeShort(PlayerCharacter.ammo.length);
			for (int i = 0; i < PlayerCharacter.ammo.length; i++) {
				out.writeInt(PlayerCharacter.ammo[i]);
			}
			out.writeInt(GameMain.selectedSlot);
			short[] stats = GameMain.player == null ? new short[0] : GameMain.player.stats;
			out.writeShort(stats.length);
			for (int i = 0; i < stats.length; i++) {
				out.writeShort(stats[i]);
			}
			out.writeShort(GameStats.variables.length);
			for (int i = 0; i < GameStats.variables.length; i++) {
				out.writeShort(GameStats.variables[i]);
			}
			out.writeShort(GameStats.flags.length);
			out.write(GameStats.flags);
			out.writeShort(GameMain.highScores.length);
			for (int i = 0; i < GameMain.highScores.length; i++) {
				out.writeInt(GameMain.highScores[i]);
				out.writeUTF(GameMain.highScoreNames[i] == null ? "" : GameMain.highScoreNames[i]);
			}
			out.close();
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore(name, true);
			// setRecord leaves the record count alone, so the first save must add the record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(recordId, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save failed: " + e);
		}
	}

	/** Reads the save back; false when there is none. */
	public static boolean load(String name, int recordId) {
		byte[] data;
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			}
			data = store.getRecord(recordId);
			store.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			GameMain.currentMap = in.readInt();
			PlayerCharacter.score = in.readInt();
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				int value = in.readInt();
				if (i < PlayerCharacter.ammo.length) {
					PlayerCharacter.ammo[i] = value;
				}
			}
			GameMain.selectedSlot = in.readInt();
			count = in.readShort();
			loadedStats = new short[count];
			for (int i = 0; i < count; i++) {
				loadedStats[i] = in.readShort();
			}
			count = in.readShort();
			for (int i = 0; i < count; i++) {
				short value = in.readShort();
				if (i < GameStats.variables.length) {
					GameStats.variables[i] = value;
				}
			}
			count = in.readShort();
			for (int i = 0; i < count; i++) {
				byte value = in.readByte();
				if (i < GameStats.flags.length) {
					GameStats.flags[i] = value;
				}
			}
			count = in.readShort();
			for (int i = 0; i < count; i++) {
				int score = in.readInt();
				String scoreName = in.readUTF();
				if (i < GameMain.highScores.length) {
					GameMain.highScores[i] = score;
					GameMain.highScoreNames[i] = scoreName;
				}
			}
			return true;
		} catch (Exception e) {
			System.out.println("load failed: " + e);
			return false;
		}
	}

	/** Puts the loaded stats back on the player, whose start on the map has reset them. */
	public static void restoreStats(Actor player) {
		if (loadedStats != null) {
			System.arraycopy(loadedStats, 0, player.stats, 0, Math.min(loadedStats.length, player.stats.length));
		}
	}

	public static boolean hasSave() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
			boolean found = store.getNumRecords() > 0;
			store.closeRecordStore();
			return found;
		} catch (Exception e) {
			return false;
		}
	}
}
