/*
 * Validates a card expiry typed as month, separator and year. A regex first checks the shape, the
 * cleaned string is split into month and year, and isValidDate accepts it only when the last day
 * of that month is not before the current moment. Each path through validate writes errorMessage,
 * and getInvalidMessage reads it back, so the message always reflects the most recent validate
 * call. The field is always reported as required.
 */
package com.tornerex.validator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class CreditCardExpiryValidator implements Validator {

    private final String requiredMessage;
    private final String formatMessage;
    private final String invalidDateMessage;
    private final String validDateMessage;
    /**
     * Set as a side effect of validate: formatMessage, the literal form message,
     * invalidDateMessage or validDateMessage, depending on the path taken.
     */
    private String errorMessage;

    public CreditCardExpiryValidator(String formatMessage, String validDateMessage, String invalidDateMessage, String requiredMessage) {
        this.formatMessage = formatMessage;
        this.validDateMessage = validDateMessage;
        this.invalidDateMessage = invalidDateMessage;
        this.requiredMessage = requiredMessage;
    }

    @Override
    public boolean validate(String date) {

        //is 1 or 2 digits, followed by an optional space, followed by /-.
        boolean valid = false;
        // Accepts one or two digits, an optional space, one of / - or ., an optional space, then
        // two or more digits. For example "3 / 27" and "03-2027" match, but "3/7" does not because
        // the year needs at least two digits.
        Pattern p = Pattern.compile("^[0-9]{1,2} ?[/\\-\\.] ?[0-9]{2,}$");
        if (!p.matcher(date).matches()) {
            errorMessage = formatMessage;
        } else {
            // Spaces are removed before splitting, so "3 / 27" becomes "3/27" and splits into "3"
            // and "27".
            String sdate = date.replaceAll(" ", "");
            String[] values = sdate.split("/|\\-|\\.");

            if (values.length != 2) {
                errorMessage = "Invalid form, please use mm/yy.";
            } else {
                int m = Integer.valueOf(values[0]);
                int y = Integer.valueOf(values[1]);
                valid = isValidDate(m, y);
            }
        }
        return valid;
    }

    private boolean isValidDate(int m, int y) {
        boolean valid = false;
        //first case, we get no month or year
        if (m < 1 || m > 12 || y <= 0) {
            // Also covers year 0, for example "05/00".
            errorMessage = invalidDateMessage;
        } else {
            Calendar calendar = Calendar.getInstance();

            int currentYear = calendar.get(Calendar.YEAR);
            // Years below 1000 are placed in the current century. For example, with currentYear
            // 2345 the century start is 2300, so 27 becomes 2327, and a four-digit year is kept as
            // typed.
            if (y < 1000) y = (currentYear / 100) * 100 + y;

            // Calendar months are zero-based, so the 1 to 12 month is shifted down before it is
            // used here and in the constructor below.
            int nbDaysInMonth = daysInMonth(m - 1, y);

            // The GregorianCalendar constructor sets the time to midnight at the start of the
            // month's last day. A card for the current month is therefore accepted only until that
            // last day begins.
            GregorianCalendar expiry = new GregorianCalendar(y, m - 1, nbDaysInMonth);

            // This is set whether or not the date passes, so an expired date reports
            // validDateMessage.
            errorMessage = validDateMessage;
            valid = !expiry.before(calendar);
        }
        return valid;
    }

    /**
     * Takes a zero-based month. February follows the Gregorian leap rule, so 2000 gives 29 and
     * 2100 gives 28. The callers only pass 0 to 11, because isValidDate rejects months outside 1
     * to 12 first.
     */
    private int daysInMonth(int month, int year) {
        int months = 0;
        switch (month) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                months = 31;
                break;
            case 1:
                int leap = ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) ? 1 : 0;
                if (leap != 0)
                    months = 29;
                else
                    months = 28;
                break;
            case 3:
            case 5:
            case 8:
            case 10:
                months = 30;
                break;
        }
        return months;
    }

    @Override
    public String getInvalidMessage(String input) {
        return errorMessage;
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public String getRequiredMessage() {
        return requiredMessage;
    }
}
