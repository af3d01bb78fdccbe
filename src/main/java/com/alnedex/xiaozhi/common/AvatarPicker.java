/*
 * Returns one of eighteen avatar drawable resource IDs from a fixed array, picked either at random
 * or by wrapping a number the caller passes in.
 */
package com.alnedex.xiaozhi.common;

import com.alnedex.mata.R;

import java.util.Random;

public class AvatarPicker {

	private static int[] avatarIds = { 
		R.drawable.touxiang_1,
		R.drawable.touxiang_2,
		R.drawable.touxiang_3,
		R.drawable.touxiang_4,
		R.drawable.touxiang_5,
		R.drawable.touxiang_6,
		R.drawable.touxiang_7,
		R.drawable.touxiang_8,
		R.drawable.touxiang_9,
		R.drawable.touxiang_10,
		R.drawable.touxiang_11,
		R.drawable.touxiang_12,
		R.drawable.touxiang_13,
		R.drawable.touxiang_14,
		R.drawable.touxiang_15,
		R.drawable.touxiang_16,
		R.drawable.touxiang_17,
		R.drawable.touxiang_18,
		};

	public static int randomAvatar() {
		Random random = new Random();
		// The index runs from 0 to 17.
		int index = random.nextInt(avatarIds.length);
		return avatarIds[index];
	}

	public static int avatarAt(int i) {
		// Wraps the number onto the array: -20 becomes 20, and 20 % 18 picks index 2.
		i = Math.abs(i) % avatarIds.length;
		return avatarIds[i];
	}
}
