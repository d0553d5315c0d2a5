/*
 * Launches an external program, given as a command string, on an annotation's media source URL,
 * without waiting for the program to finish.
 */
package oracle.ord.media.annotator.players;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import oracle.ord.media.annotator.annotations.Annotation;

public class DefaultPlayer extends Player {
  String  m_szCommand;
  
  public DefaultPlayer()
  { }
  
  public DefaultPlayer(String szCommand)
  {
    m_szCommand = szCommand;
  }
  
  public String GetCommand()
  {
    return m_szCommand;
  }
  
  public void play (Annotation ann)	throws PlayerException
  {
    if (ann == null)
    	throw new PlayerException("Null Annotation supplied");
  
    String szPath = (String) ann.getAttribute("MEDIA_SOURCE_URL");
  
    try
    {
      URL url = new URL(szPath);
      
      // Drops any fragment, e.g. file:/m/a.mov#t=5 becomes file:/m/a.mov; the URL was already
      // parsed from the full string, so a malformed value fails first.
      int index = szPath.indexOf("#");
      if (index != -1)
      {
        szPath = szPath.substring(0, index);
      }
      // File URLs become canonical local paths, so the program receives a path rather than a URL.
      if (url.getProtocol().equals("file"))
    	  szPath = new File(url.getFile()).getCanonicalPath();
      
      m_sStatus.Report((short) 1, "Launching Default Player (" + m_szCommand + ") on " + szPath);

      // The command's own tokens come first (e.g. "qtplay -s"). The array form of exec passes the
      // path as one argument, so spaces in it are not split.
      String command[] = m_szCommand.trim().split("\\s+");
      String argument[] = Arrays.copyOf(command, command.length + 1);
      argument[command.length] = szPath;
  
      // Any failure above, including a null command from the no-argument constructor, is rethrown
      // as PlayerException.
      Runtime.getRuntime().exec(argument);
    }
    catch (Exception e) {
    	throw new PlayerException("Can't exec command " + m_szCommand + " on \"" + szPath + "\"", e);
    }
  }
}
