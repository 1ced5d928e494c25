/*
 * Plays sounds through a small queue of byte codes: callers enqueue codes and call processQueue
 * repeatedly, and each call handles at most the head. Code 63 stops every player, codes from 64
 * stop one sound, and any other code is a sound id to prepare and start. playerSlots maps each
 * sound to a player slot. lastSlot records the sound each slot last started, so playerUpdate can
 * queue it again at end of media. setSoundData must supply the per-sound arrays before anything
 * plays.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
implements PlayerListener
{
	private boolean forceReload = true;
	private Player[] players;
	private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav", "audio/amr", "audio/mp3" };

	private static final String[] FILE_EXTENSIONS = { ".mid", ".wav", ".amr", ".mp3" };

	private byte[] soundTypes;
	private byte[] soundLoops;
	private String[] soundNames;
	private byte[] playerSlots;
	private byte[] volumes;
	private byte[] lastSlot;
	private byte[] queue;
	private byte queueSize;
	private byte pendingCount;
	private byte masterVolume;
	private boolean playEnabled = true;

	private static int maxPolls = 10;

	public SoundPlayer(int playerCount, int slotCount, int soundCount)
	{
		// Only slot 0 exists, so every playerSlots entry must be 0.
		this.players = new Player[1];
		this.lastSlot = new byte[1];
		this.playerSlots = new byte[10];
		this.soundLoops = new byte[10];
		this.volumes = new byte[10];
		this.queue = new byte[5];
		clearQueue();
	}

	public final void setSoundData(byte[] types, String[] names, byte[] slots, byte[] loops)
	{
		this.soundTypes = types;
		this.soundNames = names;
		this.playerSlots = slots;
		this.soundLoops = loops;
	}

	public final void processQueue()
	{
		byte sound;
		// A positive pendingCount delays handling by one call per unit; otherwise it is reset to
		// 0.
		if (--this.pendingCount > 0)
			return;
		this.pendingCount = 0;

		// code 63 stops everything, codes from 64 stop the sound (code - 64)
		if ((this.queueSize >= 0) && (this.queue[0] == 63))
		{
			dequeue();
			stopAll();
			return;
		}
		if ((this.queueSize >= 0) && (this.queue[0] >= 64))
		{
			if ((sound = dequeue()) == -1)
				return;
			// Code 66, for example, stops the player slot of sound 2.
			stopPlayer(this.playerSlots[((byte)(sound - 64))]);
			return;
		}
		// A sound whose player is already started stays at the head of the queue.
		if ((this.queueSize >= 0) && (!isPlayerReady(this.queue[0])))
		{
			if ((sound = dequeue()) == -1)
				return;
			byte soundId = (byte)sound;
			try
			{
				// a sound that could not be prepared or started is queued again
				if (!preparePlayer(soundId) && this.playEnabled)
				{
					// preparePlayer returns false right after closing an old player, so a
					// replacement takes two calls: one closes, the next creates and prefetches.
					enqueue(soundId);
					return;
				}
				setPlayerVolume(soundId);
				if (startPlayer(soundId) || !this.playEnabled)
					return;
				enqueue(soundId);
			}
			catch (Exception e)
			{
				return;
			}
		}
	}

	public final void enqueue(byte sound)
	{
		// Capped at the last index, so when the five-entry queue is full each new code overwrites
		// the newest entry; -1 means empty.
		this.queueSize = ((byte)(this.queueSize + 1 > this.queue.length - 1 ? this.queue.length - 1 : this.queueSize + 1));
		this.queue[this.queueSize] = sound;
	}

	private void clearQueue()
	{
		for (int i = 0; i < this.queue.length; i++)
			this.queue[i] = -1;
		this.queueSize = -1;
	}

	public final void stopAll()
	{
		for (int i = 0; i < this.players.length; i++)
		{
			if (this.players[i] != null)
				stopPlayer(i);
		}
		clearQueue();
	}

	public final void setVolumes(byte[] volumes)
	{
		this.volumes = volumes;
	}

	public final void setMasterVolume(byte volume)
	{
		this.masterVolume = volume;
	}

	private void stopPlayer(int slot)
	{
		try
		{
			if ((this.players[slot] != null) && (this.players[slot].getState() != 0))
			{
				this.players[slot].stop();
				// Re-reads the state at most maxPolls + 1 times, stopping once it is no longer
				// STARTED (400).
				for (int i = 0; i <= maxPolls; i++)
				{
					if (this.players[slot].getState() != 400)
						break;
				}
				return;
			}
		}
		catch (Exception e)
		{
		}
	}

	private byte dequeue()
	{
		byte head = this.queue[0];
		if (this.queue.length <= 0)
			return -1;
		// Shifts every entry left and refills the tail with -1, so an empty queue yields -1.
		for (int i = 0; i < this.queue.length - 1; i++)
			this.queue[i] = this.queue[(i + 1)];
		this.queue[(this.queue.length - 1)] = -1;
		this.queueSize = ((byte)(this.queueSize - 1 < -1 ? -1 : this.queueSize - 1));
		return head;
	}

	private boolean preparePlayer(int sound)
	{
		try
		{
			// forceReload starts true and is never changed here, so every play rebuilds the
			// player.
			if ((this.players[this.playerSlots[sound]] == null) || (sound != this.lastSlot[this.playerSlots[sound]]) || (this.forceReload))
			{
				if (this.players[this.playerSlots[sound]] != null)
				{
					this.players[this.playerSlots[sound]].stop();
					this.players[this.playerSlots[sound]].deallocate();
					this.players[this.playerSlots[sound]].close();
					this.players[this.playerSlots[sound]] = null;
					return false;
				}
				this.players[this.playerSlots[sound]] = null;
				System.gc();

				// Type 1, for example, loads /Sound/ plus the name plus .wav as audio/x-wav.
				this.players[this.playerSlots[sound]] = createPlayer(new StringBuffer().append("/Sound/").append(this.soundNames[sound]).append(FILE_EXTENSIONS[this.soundTypes[sound]]).toString(), MIME_TYPES[this.soundTypes[sound]]);
				
				if (this.players[this.playerSlots[sound]] == null)
					{
					return false;
					}
				// Polls for REALIZED (200) up to maxPolls times, then gives up with false.
				this.players[this.playerSlots[sound]].realize();

				int i = 0;
				while (i <= maxPolls)
				{
					if (this.players[this.playerSlots[sound]].getState() == 200)
						break;
					if (i == maxPolls)
					{
						return false;
					}

					i++;
				}
				this.players[this.playerSlots[sound]].prefetch();
				return true;
			}
			// Reached only when no reload is needed; REALIZED or PREFETCHED (300) counts as ready.
			if ((this.players[this.playerSlots[sound]].getState() == 200) || (this.players[this.playerSlots[sound]].getState() == 300))
				return true;
		}
		catch (Exception e)
		{
			System.err.println("Exception thrown in prepareplayer");
			return false;
		}
		return false;
	}

	private void setPlayerVolume(int sound)
	{
		try
		{
			// The sound's volume is scaled by the master percentage: 80 and 50 give 80 * 50 / 100
			// = 40.
			VolumeControl control;
			(control = (VolumeControl)((Controllable)this.players[this.playerSlots[sound]]).getControl("VolumeControl")).setLevel(this.volumes[sound] * this.masterVolume / 100);
		}
		catch (Exception e)
		{
		}
	}

	private boolean startPlayer(byte sound)
	{
		try
		{
			this.players[this.playerSlots[sound]].start();
			// Remembers the sound so end of media can queue it again.
			this.lastSlot[this.playerSlots[sound]] = sound;
			if (this.soundLoops[sound] != 1) { }
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	private Player createPlayer(String path, String mimeType)
	{
		Player player = null;
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(path), mimeType);
		}
		catch (Exception e){
		}
		return player;
	}

	private boolean isPlayerReady(int sound)
	{
		try
		{
			// True only for a STARTED player, which processQueue uses to skip sounds already
			// playing.
			if ((this.players[this.playerSlots[sound]] != null) && (this.players[this.playerSlots[sound]].getState() == 400))
				return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		try
		{
			if (event == "endOfMedia")
			{
				Player target = player;
				SoundPlayer self = this;
				byte index = 0;
				byte found;
				// Finds the finished player's slot, or -1 when it is not in players.
				while (true) {
					if (index >= self.players.length) {
						found = -1;
						break;
					}
					if (self.players[index] == target) {
						found = index;
						break;
					}
					index++;
				}
				byte slot = found;
				// queue the finished sound again
				if (found != -1)
					enqueue(this.lastSlot[slot]);
			}
		}
		catch (Exception e)
		{
		}
	}
}
