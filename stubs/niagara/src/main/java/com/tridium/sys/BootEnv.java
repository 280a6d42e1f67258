// Stand-in for Niagara's com.tridium.sys.BootEnv: where a booting VM finds its home folders, module files and time zones (local install or remote download).
package com.tridium.sys;

import java.io.File;

public interface BootEnv
{
  String getBootEnvId();
  boolean isRemote();
  File getNiagaraHome();
  File getNiagaraUserHome();
  /** The jar files of every part of the named module (downloaded first if remote). */
  File[] findModuleFiles(String moduleName);
  File findTimeZoneDatabase() throws Exception;
}
