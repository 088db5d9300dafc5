visit("/cart");
