package unnamed;

/**
 * Sound names, played as "/Sound/" + name + ".mid": 0 menu, 1-6 the stage of each opponent,
 * 7 select screens, 8 fight start, 9 match over.
 */
public interface SoundNames {
	String[] SOUND_FILES = { "menu", "stage0", "stage1", "stage2", "stage3", "stage4", "stage5", "select", "fight",
			"result" };
}
