visit("/");
