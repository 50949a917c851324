package patientusecases

/** The same use case as the conversation list's. */
typealias GetInactivePatientsUseCase = usecases.GetInactivePatientsUseCase
