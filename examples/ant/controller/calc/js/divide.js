assert(calc.divide(6, 3) == 2);
