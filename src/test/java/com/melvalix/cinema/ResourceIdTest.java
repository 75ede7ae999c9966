package com.melvalix.cinema;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * aapt's symbol table must give every shipped resource that R.java names the id R.java gives it.
 */
public class ResourceIdTest {
	@Test
	public void aaptIdsMatchCheckedInR() throws Exception {
		final List<String> kWrong = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get("target/R.txt"))) {
			final String[] kPart = line.split(" ");
			if (!"int".equals(kPart[0])) continue;
			final Field kField;
			try {
				kField = Class.forName("com.melvalix.cinema.R$" + kPart[1]).getField(kPart[2]);
			} catch (ReflectiveOperationException e) {
				continue; // resources only XML refers to
			}
			if (kField.getInt(null) != Integer.decode(kPart[3])) kWrong.add(line);
		}
		assertEquals(new ArrayList<String>(), kWrong);
	}
}
