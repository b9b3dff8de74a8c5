/*
 * Spring Formatter that converts LocalDate to and from a fixed year-month-day pattern, ignoring
 * the locale argument in both directions.
 */
package com.brabenor.csf.core.support.date;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import org.springframework.format.Formatter;

/**
 * 国人格式的日期转换: yyyy-MM-dd, 与语言环境无关
 */
public class CnLocalDateFormatter implements Formatter<LocalDate> {

    public static final String CN_PATTERN = "yyyy-MM-dd";

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every call.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(CN_PATTERN);

    @Override
    public LocalDate parse(String text, Locale locale) throws ParseException {
        try {
            return LocalDate.parse(text, FORMATTER);
        } catch (DateTimeParseException e) {
            // Rewrapped as the checked ParseException that the Formatter contract declares,
            // keeping the parser's error index as the offset.
            throw new ParseException(e.getMessage(), e.getErrorIndex());
        }
    }

    @Override
    public String print(LocalDate date, Locale locale) {
        return FORMATTER.format(date);
    }
}
