/*
 * Speaks numbers as a chain of WAV clips. prepareVoiceFile turns one value into a label clip
 * followed by clips for its hundreds, tens and units. It copies each clip from classpath resources
 * into external storage on first use and opens it as a stream. playBPMNumberVoice builds lists for
 * the SYS, DIA and PULSE values, joins them into fileArray and starts the first clip. onCompletion
 * then walks iIndex through fileArray and closes every stream after the last clip, so those two
 * fields are shared between the two methods.
 */
package com.norvefen.android;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;

import com.norvefen.tools.FileCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PlayVoice implements MediaPlayer.OnCompletionListener {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";

	/**
	 * Clip types for prepareVoiceFile, matching its iType tests: 1 selects sys.wav, 2 selects
	 * dia.wav and 3 selects pulse.wav.
	 */
	public static final int SYS = 1;
	public static final int DIA = 2;
	public static final int PULSE = 3;

	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Position in fileArray of the clip now playing; it stays -1 until playback starts.
	 */
	private int iIndex = -1;
	/**
	 * Combined stream list that onCompletion reads; each playBPMNumberVoice call replaces it.
	 */
	ArrayList<FileInputStream> fileArray = null;
	SharedPreferences sp = null;

	/**
	 * Any default locale other than Chinese falls back to english. The result picks the clip
	 * folder and which number-wording branches apply.
	 */
	private String getLanguage() {
		if (Locale.getDefault().getLanguage().equals("zh")) {
			return "chinese";
		} else {
			return "english";
		}
	}

	/**
	 * Each failed close is logged so that it does not stop the remaining streams from closing; a
	 * null list is ignored.
	 */
	private void closeStreams(ArrayList<FileInputStream> streams) {
		if (streams == null) {
			return;
		}
		for (FileInputStream fIS : streams) {
			try {
				fIS.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the opened streams in play order, or null if any copy or open fails; in that case
	 * the streams opened so far are closed first.
	 */
	public ArrayList<FileInputStream> prepareVoiceFile(int iType, int iNum) {
		FileOutputStream isFromFile = null;
		File voiceFile = null;
		ArrayList<FileInputStream> arrayList = new ArrayList<FileInputStream>();
		File[] tempFiles = new File[3];
		boolean bSkip = false;

		String sDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + File.separator + "voice" + File.separator + getLanguage();
		File tempDir = new File(sDir);
		// The folder must exist before FileOutputStream can create cached clips inside it.
		tempDir.mkdirs();

		try {
			// sWavFile is used both as the absolute classpath resource name and as the path under
			// hl_tmp, so the cache mirrors the resource layout.
			String sWavFile = "";
			// Any iType other than 1, 2 or 3 leaves voiceFile null.
			if (iType == 1) {
				sWavFile = "/voice/" + getLanguage() + "/sys.wav";
				voiceFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
				// A cached clip is reused as is; only a missing file is copied from the resource.
				if (!voiceFile.exists()) {
					isFromFile = new FileOutputStream(voiceFile);
					FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
					isFromFile.close();
				}
			} else if (iType == 2) {
				sWavFile = "/voice/" + getLanguage() + "/dia.wav";
				voiceFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
				if (!voiceFile.exists()) {
					isFromFile = new FileOutputStream(voiceFile);
					FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
					isFromFile.close();
				}
			} else if (iType == 3) {
				sWavFile = "/voice/" + getLanguage() + "/pulse.wav";
				voiceFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
				if (!voiceFile.exists()) {
					isFromFile = new FileOutputStream(voiceFile);
					FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
					isFromFile.close();
				}
			}

			// Splits iNum into digits. For 125, iH is 1, iT is 12 - 10 = 2 and iU is 125 - 100 -
			// 20 = 5. iH is not capped, so values of 1000 or more give an iH above 9.
			int iH = iNum / 100;
			int iT = (iNum / 10) - (iH * 10);
			int iU = (iNum - (iH * 100)) - (iT * 10);

			// The label clip always comes first.
			arrayList.add(new FileInputStream(voiceFile));

			if (iH > 0) {
				// In Chinese, a hundreds digit of 1 followed by any nonzero digit uses 1xx.wav, as
				// for 110 or 105. Otherwise the clip is named after the hundreds digit, such as
				// 300.wav.
				if (getLanguage().equals("chinese") && iH == 1 && (iT > 0 || iU > 0)) {
					sWavFile = "/voice/" + getLanguage() + "/1xx.wav";
					tempFiles[0] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
					if (!tempFiles[0].exists()) {
						isFromFile = new FileOutputStream(tempFiles[0]);
						FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
						isFromFile.close();
					}
					arrayList.add(new FileInputStream(tempFiles[0]));
				} else {
					sWavFile = "/voice/" + getLanguage() + "/" + iH + "00.wav";
					tempFiles[0] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
					if (!tempFiles[0].exists()) {
						isFromFile = new FileOutputStream(tempFiles[0]);
						FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
						isFromFile.close();
					}
					arrayList.add(new FileInputStream(tempFiles[0]));
				}
			}

			// For a non-negative iNum this test always holds, so exactly one tens clip is always
			// added.
			if (iT >= 0) {
				// A Chinese zero between hundreds and units: 105 plays 1xx, then 0, then 5.
				if (getLanguage().equals("chinese") && iT == 0 && iH > 0 && iU > 0) {
					sWavFile = "/voice/" + getLanguage() + "/0.wav";
					tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
					if (!tempFiles[1].exists()) {
						isFromFile = new FileOutputStream(tempFiles[1]);
						FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
						isFromFile.close();
					}
					arrayList.add(new FileInputStream(tempFiles[1]));
				} else if (getLanguage().equals("chinese") && iT == 1) {
					if (iU == 0 && iH == 0) {
						sWavFile = "/voice/" + getLanguage() + "/10.wav";
						tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
						if (!tempFiles[1].exists()) {
							isFromFile = new FileOutputStream(tempFiles[1]);
							FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
							isFromFile.close();
						}
						arrayList.add(new FileInputStream(tempFiles[1]));
					} else if (iU == 0) {
						sWavFile = "/voice/" + getLanguage() + "/x10.wav";
						tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
						if (!tempFiles[1].exists()) {
							isFromFile = new FileOutputStream(tempFiles[1]);
							FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
							isFromFile.close();
						}
						arrayList.add(new FileInputStream(tempFiles[1]));
					} else if (iU != 0) {
						sWavFile = "/voice/" + getLanguage() + "/01x.wav";
						tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
						if (!tempFiles[1].exists()) {
							isFromFile = new FileOutputStream(tempFiles[1]);
							FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
							isFromFile.close();
						}
						arrayList.add(new FileInputStream(tempFiles[1]));
					}
				} else if (getLanguage().equals("english") && iT == 1 && iU != 0) {
					sWavFile = "/voice/" + getLanguage() + "/" + iT + iU + ".wav";
					tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
					if (!tempFiles[1].exists()) {
						isFromFile = new FileOutputStream(tempFiles[1]);
						FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
						isFromFile.close();
					}
					arrayList.add(new FileInputStream(tempFiles[1]));
					bSkip = true;
				} else if (getLanguage().equals("english") && iU == 0) {
					sWavFile = "/voice/" + getLanguage() + "/" + iT + "0.wav";
					tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
					if (!tempFiles[1].exists()) {
						isFromFile = new FileOutputStream(tempFiles[1]);
						FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
						isFromFile.close();
					}
					arrayList.add(new FileInputStream(tempFiles[1]));
					bSkip = true;
				} else if (getLanguage().equals("chinese") && iU > 0) {
					sWavFile = "/voice/" + getLanguage() + "/0" + iT + "0.wav";
					tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
					if (!tempFiles[1].exists()) {
						isFromFile = new FileOutputStream(tempFiles[1]);
						FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
						isFromFile.close();
					}
					arrayList.add(new FileInputStream(tempFiles[1]));
				} else {
					sWavFile = "/voice/" + getLanguage() + "/" + iT + "0.wav";
					tempFiles[1] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
					if (!tempFiles[1].exists()) {
						isFromFile = new FileOutputStream(tempFiles[1]);
						FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
						isFromFile.close();
					}
					arrayList.add(new FileInputStream(tempFiles[1]));
				}
			}

			// A unit clip is added only for a nonzero unit that no English teen clip already
			// covered.
			if (iU > 0 && !bSkip) {
				sWavFile = "/voice/" + getLanguage() + "/" + iU + ".wav";
				tempFiles[2] = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + sWavFile);
				if (!tempFiles[2].exists()) {
					isFromFile = new FileOutputStream(tempFiles[2]);
					FileCopy.copyfile(getClass().getResourceAsStream(sWavFile), isFromFile, true);
					isFromFile.close();
				}
				arrayList.add(new FileInputStream(tempFiles[2]));
			}
		} catch (Exception ex) {
			// Closes everything opened so far so that a failed value leaves no open files; the
			// caller then sees null.
			closeStreams(arrayList);
			if (isFromFile != null) {
				try {
					isFromFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			arrayList = null;
			ex.printStackTrace();
		}

		return arrayList;
	}

	public void playBPMNumberVoice(int iSYS, int iDIA, int iPulse) {
		try {
			// Each value gets its own list. If any list is null, the others are closed and nothing
			// plays.
			fileArray = prepareVoiceFile(SYS, iSYS);
			ArrayList<FileInputStream> diaArray = prepareVoiceFile(DIA, iDIA);
			ArrayList<FileInputStream> pulseArray = prepareVoiceFile(PULSE, iPulse);
			if (fileArray == null || diaArray == null || pulseArray == null) {
				closeStreams(fileArray);
				closeStreams(diaArray);
				closeStreams(pulseArray);
				System.out.println("Voice files could not be prepared");
				return;
			}
			// After joining, the order is the SYS clips, then the DIA clips, then the PULSE clips.
			fileArray.addAll(diaArray);
			fileArray.addAll(pulseArray);

			System.out.println("FileArray size = " + fileArray.size());
			// Registers this object so that finishing a clip triggers onCompletion, which plays
			// the next one.
			mPlayer.setOnCompletionListener(this);

			iIndex = 0;
			// reset returns the shared player to idle so that a repeated call can set a new data
			// source.
			mPlayer.reset();
			// Plays from the stream's file descriptor; the streams are closed in onCompletion
			// after the last clip.
			mPlayer.setDataSource(fileArray.get(iIndex).getFD());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// While clips remain, the finished player is released and a new one plays the next entry.
		// The listener must be set on each new player, or the chain stops.
		if ((iIndex + 1) < fileArray.size()) {
			try {
				mp.stop();
				mp.reset();
				mp.release();
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(this);
				iIndex++;
				mPlayer.reset();
				mPlayer.setDataSource(fileArray.get(iIndex).getFD());
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// After the last clip, every stream in fileArray is closed.
			for (FileInputStream fIS : fileArray) {
				try {
					fIS.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
