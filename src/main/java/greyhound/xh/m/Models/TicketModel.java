/*
 * Pairs a position poz with a list of numbers; the constructor stores the caller's list itself,
 * replacing the initial empty list.
 */
package greyhound.xh.m.Models;

import java.util.ArrayList;
import java.util.List;

    public class TicketModel {

        public Integer poz;
        public List<Integer> numbers = new ArrayList<>();

        public TicketModel(Integer poz, List<Integer> numbers) {
            this.poz = poz;
            this.numbers = numbers;
        }
    }
