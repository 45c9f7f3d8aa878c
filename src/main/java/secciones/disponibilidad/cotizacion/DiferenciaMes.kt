/*
 * Measures the gap between two dates as whole years, leftover months and leftover days, using
 * their Calendar fields in the default time zone, or as elapsed days from the millisecond values;
 * tipo chooses which figure is returned. When the end day falls before the start day, a month is
 * borrowed, using the day count of the start date's month. An end date earlier than the start, or
 * an unknown tipo, gives -1.
 */
package secciones.disponibilidad.cotizacion

import java.util.Calendar
import java.util.Date

class DiferenciaMes {

    fun getDiffDates(fechaInicio: Date, fechaFin: Date, tipo: Int): Long {
        var inteStartDay = 0
        var inteStartMonth = 0
        var inteStartYear = 0
        var inteEndDay = 0
        var inteEndMonth = 0
        var inteEndYear = 0
        var yearMonth = 0
        var flag = 0
        var temp1 = 0
        var temp2 = 0

        val cStart = Calendar.getInstance()
        cStart.time = fechaInicio
        inteStartDay = cStart[Calendar.DAY_OF_MONTH]
        inteStartMonth = cStart[Calendar.MONTH] + 1
        inteStartYear = cStart[Calendar.YEAR]

        val cEnd = Calendar.getInstance()
        cEnd.time = fechaFin
        inteEndDay = cEnd[Calendar.DAY_OF_MONTH]
        inteEndMonth = cEnd[Calendar.MONTH] + 1
        inteEndYear = cEnd[Calendar.YEAR]

        // yearMonth is the length of the start month. For February it uses the end year's
        // leap-year rule; months 1–7 have 31 days when odd, and months 8–12 have 31 when even, so
        // August gives 31 and September 30.
        if (inteStartMonth == 2) {
            if (inteEndYear % 4 == 0 && (inteEndYear % 100 != 0 || inteEndYear % 400 == 0))
                yearMonth = 29
            else
                yearMonth = 28
        } else if (inteStartMonth <= 7) {
            if (inteStartMonth % 2 != 0)
                yearMonth = 31
            else yearMonth = 30
        } else if (inteStartMonth <= 7)
            yearMonth = 0
        else if (inteStartMonth % 2 == 0)
            yearMonth = 31
        else
            yearMonth = 30
        // con esto daria el total de dias del mes

        if (inteStartYear <= inteEndYear) {
            // Same-year cases: an earlier end month, or the same month with an earlier end day,
            // return -1.
            if (inteStartYear == inteEndYear) {
                if (inteStartMonth <= inteEndMonth) {
                    if (inteStartMonth == inteEndMonth) {
                        if (inteStartDay <= inteEndDay) {
                            temp1 = inteEndYear - inteStartYear
                            temp2 = inteEndMonth - inteStartMonth
                            flag = inteEndDay - inteStartDay
                        } else
                            return -1// no acepto fecha menores
                    } else {
                        temp1 = inteEndYear - inteStartYear
                        temp2 = inteEndMonth - inteStartMonth
                        if (inteStartDay <= inteEndDay) {
                            flag = inteEndDay - inteStartDay
                        } else {
                            // A month is borrowed when the end day is smaller: Jan 31 to Mar 5
                            // gives flag = 31 − (31 − 5) = 5 and temp2 = (3 − 1 − 1 + 12) % 12 =
                            // 1, so 1 month and 5 days.
                            flag = yearMonth - (inteStartDay - inteEndDay)
                            temp2 = (inteEndMonth - inteStartMonth - 1 + 12) % 12// tema me ps me resta ps resualta uno menos
                        }
                    }
                } else {
                    return -1// no acepto fecha menores
                }
            } else {
                // Across years with the end month not earlier: from 2020-05-20 to 2023-05-10,
                // temp1 = 2, flag = 31 − 10 = 21 and temp2 = (0 − 1 + 12) % 12 = 11, so 2 years,
                // 11 months and 21 days.
                if (inteStartMonth <= inteEndMonth) {
                    temp1 = inteEndYear - inteStartYear
                    temp2 = inteEndMonth - inteStartMonth
                    if (inteStartDay <= inteEndDay) {

                        flag = inteEndDay - inteStartDay
                    } else {
                        // mismo mes sin completar: todavia no se cumple el anio
                        if (inteEndMonth == inteStartMonth)
                            temp1--
                        flag = yearMonth - (inteStartDay - inteEndDay)
                        temp2 = (inteEndMonth - inteStartMonth - 1 + 12) % 12// tema me ps me resta ps resualta uno menos
                    }
                } else {
                    // When the end month is earlier, a year is borrowed: 2022-10-15 to 2023-03-20
                    // gives temp1 = 0, temp2 = 3 − 10 + 12 = 5 and flag = 5.
                    if (inteStartDay <= inteEndDay) {
                        temp1 = inteEndYear - inteStartYear - 1
                        temp2 = inteEndMonth - inteStartMonth + 12
                        flag = inteEndDay - inteStartDay
                    } else {
                        temp1 = inteEndYear - inteStartYear - 1
                        temp2 = inteEndMonth - inteStartMonth - 1 + 12
                        flag = yearMonth - (inteStartDay - inteEndDay)
                    }
                }
            }
        } else {
            return -1// no acepto fecha menores
        }


        // The -1 from an invalid range is returned before this point, so even tipo 2 gives -1 when
        // the start is later, and callers cannot tell it apart from an unknown tipo.
        when (tipo) {

            0// este era para los years diff anios
            -> return temp1.toLong()
            1// este era para el tema de meses era para obtener los months y años
            -> return (temp1 * 12 + temp2).toLong()
            // Integer division truncates partial days, so 36 hours gives 1.
            2 -> return (fechaFin.time - fechaInicio.time) / (1000 * 60 * 60 * 24)
            3// este obtenia solo los meses point
            -> return temp2.toLong()
            4 -> return flag.toLong()
            // Total months minus one: 1 year and 2 months gives 13.
            5 -> return (temp1 * 12 + temp2 - 1).toLong()
        }

        return -1

    }

}
