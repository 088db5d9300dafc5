assert(calc.add(2, 3) == 5);
