package examples;

import com.tridium.backup.BBackupChannel;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxService;
import java.io.File;
import javax.baja.backup.BBackupService;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

/**
 * Does the station's part for 003_backup.
 *   station <port> <stationFolder> <user:password:permissionBits>...
 *       builds a station (user, backup and fox services, the backup channel registered with fox)
 *       on the folder and serves fox on 127.0.0.1:port until killed.
 *   restore <host> <port> <user> <password> <fileOrd> [ignoreDependencies] [deleteFile]
 *       asks that station, as a client, to restore the backup file the ord names.
 * The backup itself is BBackupChannel's own main: <host> <port> <user> <password> <outfile>.
 */
public class BackupStation
{
  public static void main(String[] args) throws Exception
  {
    if (args.length >= 3 && args[0].equals("station")) station(args);
    else if (args.length >= 6 && args[0].equals("restore")) restore(args);
    else System.out.println("usage: BackupStation station <port> <stationFolder> <user:password:permissionBits>...\n"
      + "       BackupStation restore <host> <port> <user> <password> <fileOrd> [ignoreDependencies] [deleteFile]");
  }

  static BComponent makeStation(int port, File home, String[] users)
  {
    System.setProperty("niagara.station.home", home.getAbsolutePath());
    BComponent station = new BComponent();
    BComponent services = new BComponent();
    station.add("Services", services);
    BUserService userService = new BUserService();
    for (String u : users)
    {
      String[] f = u.split(":");
      BUser user = new BUser();
      user.setPassword(BPassword.make(f[1]));
      user.setPermissions(BPermissions.make(Integer.parseInt(f[2])));
      userService.add(f[0], user);
    }
    services.add("UserService", userService);
    services.add("BackupService", new BBackupService());
    BFoxService fox = new BFoxService();
    fox.setPort(port);
    fox.registerChannel(BBackupChannel.TYPE);
    services.add("FoxService", fox);
    Sys.setStation(station);
    station.start();
    return station;
  }

  static void station(String[] args) throws Exception
  {
    File home = new File(args[2]);
    String[] users = java.util.Arrays.copyOfRange(args, 3, args.length);
    makeStation(Integer.parseInt(args[1]), home, users);
    System.out.println("Station " + home.getAbsolutePath() + " serving fox on 127.0.0.1:" + args[1]);
    Thread.currentThread().join();
  }

  static void restore(String[] args) throws Exception
  {
    BFoxClientConnection conn = new BFoxClientConnection();
    conn.setRemoteHost(BHost.getHost(args[1]), Integer.parseInt(args[2]));
    conn.setCredentials(new BUsernameAndPassword(args[3], BPassword.make(args[4])));
    conn.connect();
    BBackupChannel chan = (BBackupChannel)conn.getChannels().get("backup", BBackupChannel.TYPE);
    BOrd file = BOrd.make(args[5]);
    chan.restore(file, args.length > 6 && Boolean.parseBoolean(args[6]), args.length > 7 && Boolean.parseBoolean(args[7]));
    System.out.println("Station acknowledged the restore of " + file);
    conn.disconnect();
  }
}
