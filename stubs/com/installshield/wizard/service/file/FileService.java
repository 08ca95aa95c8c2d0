// Stand-in for the installer host: its file service, doing the file work with java.io.
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileService
{
    public void copyFile(String source, String target, boolean overwrite) throws ServiceException
    {
        try {
            if (overwrite) {
                Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(new File(source).toPath(), new File(target).toPath());
            }
        } catch (IOException e) {
            throw new ServiceException("cannot copy " + source + " to " + target + ": " + e);
        }
    }

    public boolean fileExists(String name) throws ServiceException
    {
        return new File(name).exists();
    }

    public void createDirectory(String name) throws ServiceException
    {
        if (!new File(name).mkdirs() && !new File(name).isDirectory()) {
            throw new ServiceException("cannot create directory " + name);
        }
    }

    /** Deletes what the directory holds when recursive, and the directory itself when removeDirectory. */
    public void deleteDirectory(String name, boolean removeDirectory, boolean recursive) throws ServiceException
    {
        File directory = new File(name);
        File[] children = directory.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    deleteDirectory(child.getPath(), true, true);
                } else if (!child.delete()) {
                    throw new ServiceException("cannot delete " + child);
                }
            }
        }
        if (removeDirectory && directory.exists() && !directory.delete()) {
            throw new ServiceException("cannot delete directory " + name);
        }
    }
}
