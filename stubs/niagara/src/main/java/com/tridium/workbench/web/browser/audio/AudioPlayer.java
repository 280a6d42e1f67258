// Stand-in for Niagara's com.tridium.workbench.web.browser.audio.AudioPlayer: plays a sound file (javax.sound) in a loop until stopped.
package com.tridium.workbench.web.browser.audio;

import java.io.BufferedInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public final class AudioPlayer
{
  public static AudioPlayer getInstance() { return INSTANCE; }

  public void play(BOrd sound)
  {
    stop(sound);
    try
    {
      BIFile f = (BIFile)sound.get();
      Clip clip = AudioSystem.getClip();
      clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(f.getInputStream())));
      clip.loop(Clip.LOOP_CONTINUOUSLY);
      playing.put(sound, clip);
    }
    catch (Exception | LinkageError e) { Logger.getLogger("webBrowser").log(Level.WARNING, "Cannot play " + sound, e); }
  }

  public void stop(BOrd sound)
  {
    Clip c = playing.remove(sound);
    if (c != null) { c.stop(); c.close(); }
  }

  private static final AudioPlayer INSTANCE = new AudioPlayer();
  private final Map<BOrd, Clip> playing = new ConcurrentHashMap<>();
}
