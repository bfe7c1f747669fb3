package users.eckerd.coxaj.circuits.RcCircuit_pkg;
