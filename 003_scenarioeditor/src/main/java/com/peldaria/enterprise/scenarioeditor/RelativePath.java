package com.peldaria.enterprise.scenarioeditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RelativePath {

    /**
     * The list holds raw names from the canonical file up to the root, deepest first, e.g.
     * /a/b/c.txt gives [c.txt, b, a, ""].
     */
    @SuppressWarnings("unchecked")
	private static List getPathList(File file) {
      List pathList = new ArrayList();
      File r;
      try {
        r = file.getCanonicalFile();
        while(r != null) {
          pathList.add(r.getName());
          r = r.getParentFile();
        }
      } catch (IOException e) {
        e.printStackTrace();
        // A null list makes matchPathLists throw, which getRelativePath catches and turns into the
        // plain file path.
        pathList = null;
      }
      return pathList;
    }


    private static String matchPathLists(List head, List tail) {
      String str = "";
      int i;
      int j ;
      // first backup to a common parent
      for (i=head.size()-1, j=tail.size()-1; (i >= 0) && (j >=0) ; i--, j--) {
        if (!head.get(i).equals(tail.get(j)))
          break;
      }
      // for each remaining level in the home path, add a ..
      for (; i >= 0; i--) {
        // Each home level below the common parent needs one step up; home /a/b/x against file
        // /a/b/c.txt gives "..\" or "../".
        str += ".." + File.separator;
      }
      // for each level in the file path, add the path
      for (; j >= 1; j--) {
        str += tail.get(j) + File.separator;
      }
      // finally add the file name
      str += tail.get(j);
      return str;
    }


    public static String getRelativePath(File home, File file) {
      try {
        // Different first characters of the canonical paths (on Windows, different drive letters)
        // share no common root, so no relative path exists and the path is returned unchanged.
        if (home.getCanonicalPath().charAt(0) != file.getCanonicalPath().charAt(0)) {
          return file.getPath();
        }
        List homelist = getPathList(home);
        List filelist = getPathList(file);
        return matchPathLists(homelist, filelist);
      }
      catch (Exception e) {
      }
      return file.getPath();
    }

  }
