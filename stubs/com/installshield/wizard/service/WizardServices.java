// Stand-in for the installer host: the wizard's shared values, its $P(name) and $D(name)
// expressions (resolved from those values; "temp" is the system's temp directory) and its services.
// InstallerDirectory is the directory the installer runs from.
package com.installshield.wizard.service;

import com.installshield.wizard.service.file.FileService;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WizardServices
{
    private static final Pattern EXPRESSION = Pattern.compile("\\$[PD]\\(([^)]*)\\)");
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final FileService fileService = new FileService();

    public WizardServices()
    {
        values.put("temp", System.getProperty("java.io.tmpdir"));
        values.put("InstallerDirectory", System.getProperty("user.dir"));
    }

    public Object getValue(String name) { return values.get(name); }
    public void setValue(String name, Object value) { values.put(name, value); }

    public String resolveString(String text)
    {
        Matcher expression = EXPRESSION.matcher(text);
        StringBuffer resolved = new StringBuffer();
        while (expression.find()) {
            Object value = values.get(expression.group(1));
            expression.appendReplacement(resolved,
                Matcher.quoteReplacement(value == null ? expression.group() : value.toString()));
        }
        return expression.appendTail(resolved).toString();
    }

    public Object getService(String name) throws ServiceException
    {
        if (!"fileService".equals(name)) {
            throw new ServiceException("no such service: " + name);
        }
        return fileService;
    }
}
